/*
 * Builds a panel that puts a WATablesAndRelsView inside a scroll pane and passes data-change state
 * both ways between the panel and that view. The constructor creates the scroll pane and the view,
 * subscribes to the view's "DataChanged" events, and places both in a grid-bag row inside a
 * BorderLayout. A true event from the view sets this section's flag and fires this section's own
 * DataChanged event. setDataChanged also pushes the new value down to the view before announcing
 * it. closing and resizeTableHeights just delegate to the view.
 */
package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.visuals.StandardView;
import com.ralnoro.query.visuals.VerticalHeader;
import com.ralnoro.query.visuals.WindowUtil;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

// WATablesAndRelsSection shows a WATablesAndRelsView in a scroll pane,
// optionally preceded by a vertical header
public class WATablesAndRelsSection extends StandardView
{
    public WATablesAndRelsSection( Query iQuery )
    {
        this( iQuery, WATablesAndRelsSection.NO_COLUMN_LIST_OPTIONS );
    }

    public WATablesAndRelsSection( Query iQuery, long iFlags )
    {
        super( iQuery );

        m_scrollPane = new JScrollPane();
        WindowUtil.fixupJScrollPane( m_scrollPane );

        m_columnListView = new WATablesAndRelsView( m_query, m_scrollPane );
        // Field initializers run as soon as the super constructor returns. So m_PanelListener and
        // m_BundleResource already exist when this constructor registers the listener and reads
        // the header title.
        this.listenForDataChangesTo( m_columnListView );

        m_scrollPane.getViewport().setView( m_columnListView );

        // Layout the widgets
        GridBagLayout		gbLayout;
        GridBagConstraints	gbConstraints;

        // topPanel is later added without a constraint, which places it in the BorderLayout centre
        // so it takes all the space of this view.
        setLayout( new BorderLayout() );

        JPanel topPanel = new JPanel();
        {
            gbLayout = new GridBagLayout();
            topPanel.setLayout( gbLayout );
            gbConstraints = new GridBagConstraints();
            gbConstraints.gridx = 0;	gbConstraints.gridy = 0;
            gbConstraints.fill = GridBagConstraints.VERTICAL;
            gbConstraints.anchor = GridBagConstraints.NORTHWEST;

            // The header is added unless this bit is set.
            if ((iFlags & WATablesAndRelsSection.NO_VERTICAL_HEADER) == 0)
            {
                // The header sits in column 0 with vertical fill only, so it keeps its preferred
                // width while matching the row height.
                VerticalHeader pnlVerticalHeader =
                    new VerticalHeader(
                    m_BundleResource.getString("columnList.Section.Title.txt") );
                gbLayout.setConstraints( pnlVerticalHeader, gbConstraints );
                topPanel.add( pnlVerticalHeader );
            }
            // Column 1 takes all extra width and height (weights 1, fill BOTH), so the scroll pane
            // grows with the section. Without a header it is the only occupied cell.
            gbConstraints.gridx = 1;
            gbConstraints.anchor = GridBagConstraints.NORTHWEST;
            gbConstraints.weightx = 1f;
            gbConstraints.weighty = 1f;
            gbConstraints.fill = GridBagConstraints.BOTH;
            gbLayout.setConstraints( m_scrollPane, gbConstraints );
            topPanel.add( m_scrollPane );

            this.add( topPanel );
        }
    }
    /**
     * The StandardView is closing.  Clean up any memory space that might be
     * referenced by anyone.
     */
    public void closing()
    {
        m_columnListView.closing();
    }
    public void resizeTableHeights()
    {
        m_columnListView.resizeTableHeights();
    }

    protected transient WATablesAndRelsView m_columnListView;
    protected transient JScrollPane m_scrollPane;

    private WAdminResource m_BundleResource = WAdminResource.getBundle(WATablesAndRelsSection.class);

    public static final String DATA_CHANGED_PROPERTY = "DataChanged";

    protected boolean m_bDataChanged = false;
    protected boolean m_bListeningForChanges = true;

    private cPanelListener m_PanelListener = new cPanelListener();

    private class cPanelListener implements PropertyChangeListener
    {
        public void propertyChange( PropertyChangeEvent iEvent )
        {
            // Only a true new value sets the flag, and a false event from the view is ignored. The
            // value is unboxed, so it must be a Boolean.
            if (isListeningForChanges() && (Boolean) iEvent.getNewValue())
            {
                setDataChanged( true );
            }
        }
    }

    protected void listenForDataChangesTo( WATablesAndRelsView ipnlPanel )
    {
        ipnlPanel.addPropertyChangeListener( WATablesAndRelsSection.DATA_CHANGED_PROPERTY, m_PanelListener );
    }
    public void setListeningForChanges( boolean bValue )
    {
        m_bListeningForChanges = bValue;
    }
    public boolean isListeningForChanges()
    {
        return m_bListeningForChanges;
    }


    // Pass the value on to the view and fire a DataChanged property change when it changes
    public void setDataChanged( boolean bNewValue )
    {
        // The view is told first, and then the old value is captured and the event fired. Equal
        // values return without any call, so the view is only updated on a change.
        if (m_bDataChanged != bNewValue)
        {
            m_columnListView.setDataChanged( bNewValue );
            boolean bOldValue = m_bDataChanged;
            m_bDataChanged = bNewValue;
            firePropertyChange(
                WATablesAndRelsSection.DATA_CHANGED_PROPERTY, bOldValue, bNewValue );
        }
    }


    /**
     * Flag bits for the two-argument constructor, tested with a bitwise AND. 0 keeps the vertical
     * header, and NO_VERTICAL_HEADER (value 1) leaves it out.
     */
    protected static final long NO_COLUMN_LIST_OPTIONS = 0;
    protected static final long NO_VERTICAL_HEADER = 1;
}
