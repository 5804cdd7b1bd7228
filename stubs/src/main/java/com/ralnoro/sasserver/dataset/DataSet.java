/* Stand-in for the outside library's server model behind DataSetInterface (made by Rocf for it). */
package com.ralnoro.sasserver.dataset;

import com.ralnoro.rio.AnalyticsSession;
import com.ralnoro.rio.AnalyticsSession.Variable;
import com.ralnoro.rmi.Connection;
import com.ralnoro.table.TableException;

import java.awt.TextComponent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** A data set of the connection's session, read when first used after each change. */
public class DataSet implements DataSetInterface
{
    private final Connection m_connection;
    private String m_dataSet;
    private String[] m_displayed;
    private String m_where;
    private List<Variable> m_variables;
    private List<Object[]> m_rows;

    public DataSet( Connection connection )
    {
        m_connection = connection;
    }

    public void setDataSet( String dataSetName )
    {
        m_dataSet = dataSetName == null || dataSetName.trim().isEmpty() ? null : dataSetName;
        refresh();
    }

    public String getDataSetName()
    {
        return m_dataSet == null ? null : String.join( ".", AnalyticsSession.qualify( m_dataSet ) );
    }

    public void setDisplayedColumns( String[] columnNames )
    {
        m_displayed = columnNames;
        refresh();
    }

    public void setWhere( String whereClause )
    {
        m_where = whereClause == null || whereClause.trim().isEmpty() ? null : whereClause;
        refresh();
    }

    public void refresh()
    {
        m_rows = null;
    }

    public void close()
    {
        refresh();
    }

    /** Reads the displayed columns of the rows that pass the where clause. */
    private List<Object[]> rows() throws TableException
    {
        if ( m_rows != null )
            return m_rows;
        if ( m_dataSet == null )
            throw new TableException( "No data set is open." );
        AnalyticsSession session = AnalyticsSession.of( m_connection );
        try ( Statement st = session.connection().createStatement() )
        {
            List<Variable> variables = new ArrayList<>();
            for ( Variable variable : session.variables( m_dataSet ) )
                if ( m_displayed == null || List.of( m_displayed ).stream().anyMatch( variable.name::equalsIgnoreCase ) )
                    variables.add( variable );
            if ( variables.isEmpty() )
                throw new TableException( "ERROR: File " + getDataSetName() + ".DATA does not exist." );
            StringBuilder sql = new StringBuilder( "SELECT " );
            for ( Variable variable : variables )
                sql.append( sql.length() > 7 ? ", " : "" ).append( '"' ).append( variable.name ).append( '"' );
            sql.append( " FROM " ).append( getDataSetName() );
            if ( m_where != null )
                sql.append( " WHERE " ).append( session.translate( m_where ) );
            List<Object[]> rows = new ArrayList<>();
            try ( ResultSet result = st.executeQuery( sql.toString() ) )
            {
                while ( result.next() )
                {
                    Object[] row = new Object[variables.size()];
                    for ( int i = 0; i < row.length; i++ )
                        row[i] = AnalyticsSession.cell( result, i + 1, variables.get( i ) );
                    rows.add( row );
                }
            }
            m_variables = variables;
            m_rows = rows;
            return rows;
        }
        catch ( SQLException e )
        {
            throw new TableException( "ERROR: " + e.getMessage() );
        }
    }

    private Variable variable( int columnIndex ) throws TableException
    {
        rows();
        if ( columnIndex < 1 || columnIndex > m_variables.size() )
            throw new TableException( "No column " + columnIndex );
        return m_variables.get( columnIndex - 1 );
    }

    public int countRows( int maxCount ) throws TableException
    {
        return Math.min( rows().size(), maxCount );
    }

    public int _countRows( int maxCount )
    {
        try
        {
            return countRows( maxCount );
        }
        catch ( TableException e )
        {
            return 0;
        }
    }

    public int countColumns( int maxCount ) throws TableException
    {
        return Math.min( getColumnCount(), maxCount );
    }

    public int getColumnCount() throws TableException
    {
        rows();
        return m_variables.size();
    }

    public int getColumnIndex( String columnName ) throws TableException
    {
        rows();
        for ( int i = 0; i < m_variables.size(); i++ )
            if ( m_variables.get( i ).name.equalsIgnoreCase( columnName.trim() ) )
                return i + 1;
        throw new TableException( "No column " + columnName + " in " + getDataSetName() );
    }

    /** @param attribute NAME, LABEL, FORMAT or TYPE (C or N) */
    public Object getColumnInfo( int columnIndex, String attribute )
    {
        try
        {
            Variable v = variable( columnIndex );
            switch ( attribute.toUpperCase() )
            {
                case "NAME": return v.name;
                case "LABEL": return v.label;
                case "FORMAT": return v.format;
                case "TYPE": return v.character ? "C" : "N";
                default: return null;
            }
        }
        catch ( TableException e )
        {
            return null;
        }
    }

    /** A column without a label is shown by its name. */
    public Object[] getColumnLabels( int startColumn, int count ) throws TableException
    {
        Object[] labels = new Object[count];
        for ( int i = 0; i < count; i++ )
        {
            Variable v = variable( startColumn + i );
            labels[i] = v.label.isEmpty() ? v.name : v.label;
        }
        return labels;
    }

    public boolean isColumnLabelsSupported()
    {
        return true;
    }

    public Object getColumnLabel( int index ) throws TableException
    {
        return getColumnLabels( index, 1 )[0];
    }

    public Object[] getRow( int rowIndex ) throws TableException
    {
        if ( rowIndex < 1 || rowIndex > rows().size() )
            throw new TableException( "No row " + rowIndex );
        return rows().get( rowIndex - 1 ).clone();
    }

    public Object getCell( int rowIndex, int columnIndex ) throws TableException
    {
        variable( columnIndex );
        return getRow( rowIndex )[columnIndex - 1];
    }

    public Object getFormattedCell( int rowIndex, int columnIndex ) throws TableException
    {
        return variable( columnIndex ).format( getCell( rowIndex, columnIndex ) );
    }

    /** Copies each new value of source's sourceProperty (or text) into this model's property. */
    public void addLink( String property, java.awt.Component source, String sourceProperty )
    {
        source.addPropertyChangeListener( sourceProperty, e -> link( property, e.getNewValue() ) );
        if ( source instanceof TextComponent && "text".equals( sourceProperty ) )
            ( (TextComponent) source ).addTextListener( e -> link( property, ( (TextComponent) source ).getText() ) );
    }

    private void link( String property, Object value )
    {
        try
        {
            getClass().getMethod( "set" + Character.toUpperCase( property.charAt( 0 ) ) + property.substring( 1 ), String.class )
                    .invoke( this, value == null ? null : value.toString() );
        }
        catch ( ReflectiveOperationException e )
        {
            throw new IllegalArgumentException( "No property " + property, e );
        }
    }
}
