/*
 * Lays out a summary panel with a grid-bag layout and keeps one "DataChanged" flag that child
 * panels can raise. _layoutWidgets stacks the enabled bars in rows counted by nextY, though only
 * the data filter bar is added here, and then calls allignFirstNouns. Child panels registered
 * through listenForDataChangesTo share one listener. While listening is on, that listener turns a
 * child's true DataChanged event into setDataChanged(true) on this view, which fires this view's
 * own event only when the flag actually changes.
 */
package com.ralnoro.query.wa;

import com.ralnoro.query.Query;
import com.ralnoro.query.visuals.SummaryView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

public class WASummaryView extends SummaryView
{
    public WASummaryView( Query iQuery, int iDisplayFlags )
    {
        super( iQuery, iDisplayFlags );
    }

    public void _layoutWidgets()
    {
        GridBagLayout		gridBagLayout;
        GridBagConstraints	constraints;
        int					nextY = 0;

        gridBagLayout = new GridBagLayout();
        setLayout( gridBagLayout );

        if (m_bDisplayResultBar)
        {
        }
        if (m_bDisplayTableBar)
        {
        }
        if (m_bDisplayDataFilterBar)
        {
            m_dataFilterBar = new WADataFilterBarView( this, m_query );
            constraints = new GridBagConstraints();
            // nextY++ gives the filter bar the current row and moves the counter on, so any bar
            // added after it lands in the next row.
            constraints.gridx = 0;	constraints.gridy = nextY++;
            constraints.weightx = 1f;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            // Horizontal fill with weightx 1 stretches the bar across the panel width, and the
            // 2-pixel top inset separates it from the row above.
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(2, 0, 0, 0);
            gridBagLayout.setConstraints( m_dataFilterBar, constraints );
            add( m_dataFilterBar );
        }
        if (m_bDisplayGroupBar)
        {
        }
        if (m_bDisplayHavingBar)
        {
        }
        if (m_bDisplayOrderBar)
        {
        }

        allignFirstNouns();
    }
    public static final String DATA_CHANGED_PROPERTY = "DataChanged";
    protected boolean m_bDataChanged = false;

    protected boolean m_bListeningForChanges = true;

    public void setListeningForChanges( boolean bValue )
    {
        m_bListeningForChanges = bValue;
    }
    public boolean isListeningForChanges()
    {
        return m_bListeningForChanges;
    }

    // Fire a DataChanged property change when the value changes
    public void setDataChanged( boolean bNewValue )
    {
        // Equal values return without firing, so repeated calls with the same value produce no
        // events.
        if (m_bDataChanged != bNewValue)
        {
            boolean bOldValue = m_bDataChanged;
            m_bDataChanged = bNewValue;
            firePropertyChange(
                WASummaryView.DATA_CHANGED_PROPERTY, bOldValue, bNewValue );
        }
    }

    // Forward DataChanged notifications from child panels to this view
    private cPanelListener m_PanelListener = new cPanelListener();

    private class cPanelListener implements PropertyChangeListener
    {
        public void propertyChange( PropertyChangeEvent iEvent )
        {
            // The event's new value is unboxed as a Boolean, so children must fire it with a
            // boolean value. A false value from a child is ignored, so only a direct
            // setDataChanged(false) clears the flag, and turning listening off stops children from
            // setting it.
            if (isListeningForChanges() && (Boolean) iEvent.getNewValue())
            {
                setDataChanged( true );
            }
        }
    }
    protected void listenForDataChangesTo( JPanel ipnlPanel )
    {
        ipnlPanel.addPropertyChangeListener(
                WASummaryView.DATA_CHANGED_PROPERTY, m_PanelListener );
    }
}
