/* Stand-in for the outside library type com.ralnoro.table.TableView: only the members this project calls. */
package com.ralnoro.table;

import com.ralnoro.sasserver.dataset.DataSetInterface;

import java.awt.BorderLayout;
import java.util.Objects;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * A panel that shows a StaticTableInterface model in a scrolling JTable. The model's rows and
 * columns are numbered from 1; column labels come from a StaticColumnLabelInterface model.
 * While shown, it looks at the model twice a second and shows it again when its cells changed.
 */
public class TableView extends JPanel
{
    protected StaticTableInterface m_model;
    protected final Adapter m_adapter = new Adapter();
    protected final JTable m_table = new JTable( m_adapter );
    private final Timer m_watch = new Timer( 500, e -> showIfChanged() );
    private int m_shown;

    public TableView()
    {
        super( new BorderLayout() );
    }

    /** Lays out the table in a scroll pane. */
    public void initialize()
    {
        removeAll();
        add( new JScrollPane( m_table ), BorderLayout.CENTER );
    }

    public void addNotify()
    {
        super.addNotify();
        m_watch.start();
    }

    public void removeNotify()
    {
        m_watch.stop();
        super.removeNotify();
    }

    private void showIfChanged()
    {
        if ( !isShowing() )
            return;
        int hash = m_adapter.getRowCount() * 31 + m_adapter.getColumnCount();
        for ( int c = 0; c < m_adapter.getColumnCount(); c++ )
        {
            hash = hash * 31 + Objects.hashCode( m_adapter.getColumnName( c ) );
            for ( int r = 0; r < m_adapter.getRowCount(); r++ )
                hash = hash * 31 + Objects.hashCode( m_adapter.getValueAt( r, c ) );
        }
        if ( hash != m_shown )
        {
            m_shown = hash;
            m_adapter.fireTableStructureChanged();
        }
    }

    /** May be called from a worker thread; the JTable reads the new model on the event thread. */
    public void setModelInterface( StaticTableInterface model )
    {
        m_model = model;
        if ( SwingUtilities.isEventDispatchThread() )
            m_adapter.fireTableStructureChanged();
        else
            SwingUtilities.invokeLater( m_adapter::fireTableStructureChanged );
    }

    public StaticTableInterface getModelInterface()
    {
        return m_model;
    }

    public void setColumnLabelsVisible( boolean visible )
    {
        m_table.getTableHeader().setVisible( visible );
    }

    public void setColumnsSelectedByLabel( boolean selected )
    {
        m_table.setColumnSelectionAllowed( selected );
    }

    public void setRowsSelectedByLabel( boolean selected )
    {
        m_table.setRowSelectionAllowed( selected );
    }

    /** Presents the model to the JTable; a TableException shows as an empty table or cell. */
    protected class Adapter extends AbstractTableModel
    {
        public int getRowCount()
        {
            try {
                return m_model == null ? 0 : Math.abs( m_model.countRows( Integer.MAX_VALUE ) );
            } catch ( TableException e ) {
                return 0;
            }
        }

        public int getColumnCount()
        {
            try {
                return m_model == null ? 0 : Math.abs( m_model.countColumns( Integer.MAX_VALUE ) );
            } catch ( TableException e ) {
                return 0;
            }
        }

        public Object getValueAt( int row, int column )
        {
            try {
                return m_model instanceof DataSetInterface
                        ? ( (DataSetInterface)m_model ).getFormattedCell( row + 1, column + 1 )
                        : m_model.getCell( row + 1, column + 1 );
            } catch ( TableException e ) {
                return null;
            }
        }

        public String getColumnName( int column )
        {
            try {
                if ( m_model instanceof StaticColumnLabelInterface
                     && ( (StaticColumnLabelInterface)m_model ).isColumnLabelsSupported() )
                {
                    Object label = ( (StaticColumnLabelInterface)m_model ).getColumnLabel( column + 1 );
                    if ( label != null )
                        return label.toString();
                }
            } catch ( TableException e ) {
            }
            return super.getColumnName( column );
        }
    }
}
