/* Stand-in for the outside library's server model behind DataSetInfoInterface (made by Rocf for it). */
package com.ralnoro.sasserver.datasetinfo;

import com.ralnoro.rio.AnalyticsSession;
import com.ralnoro.rio.AnalyticsSession.Variable;
import com.ralnoro.rmi.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Describes the variables of a data set of the connection's session. */
public class DataSetInfo implements DataSetInfoInterface
{
    private final Connection m_connection;
    private String m_dataSet = "";
    private List<Variable> m_variables = new ArrayList<>();

    public DataSetInfo( Connection connection )
    {
        m_connection = connection;
    }

    public void setDataSet( String dataSetName )
    {
        m_dataSet = "";
        m_variables = new ArrayList<>();
        if ( dataSetName == null || dataSetName.trim().isEmpty() )
            return;
        try
        {
            m_variables = AnalyticsSession.of( m_connection ).variables( dataSetName );
            if ( !m_variables.isEmpty() )
                m_dataSet = String.join( ".", AnalyticsSession.qualify( dataSetName ) );
        }
        catch ( SQLException e )
        {
            m_variables = new ArrayList<>();
        }
    }

    public String getDataSet()
    {
        return m_dataSet;
    }

    public int count()
    {
        return m_variables.size();
    }

    public String getVariableName( int index )
    {
        return m_variables.get( index - 1 ).name;
    }

    public String getVariableLabel( int index )
    {
        return m_variables.get( index - 1 ).label;
    }

    public String getVariableFormat( int index )
    {
        return m_variables.get( index - 1 ).format;
    }

    /** The stand-in reads values with the format they are shown with. */
    public String getVariableInformat( int index )
    {
        return m_variables.get( index - 1 ).format;
    }

    public Class getVariableClass( int index )
    {
        return m_variables.get( index - 1 ).character ? String.class : Double.class;
    }

    public String[] getVariableUniqueValues( int index )
    {
        Variable variable = m_variables.get( index - 1 );
        List<String> values = new ArrayList<>();
        try ( Statement st = AnalyticsSession.of( m_connection ).connection().createStatement();
              ResultSet rows = st.executeQuery( "SELECT DISTINCT \"" + variable.name + "\" FROM " + m_dataSet
                      + " ORDER BY 1" ) )
        {
            while ( rows.next() )
                values.add( variable.format( AnalyticsSession.cell( rows, 1, variable ) ).trim() );
        }
        catch ( SQLException e )
        {
            throw new IllegalStateException( e.getMessage(), e );
        }
        return values.toArray( new String[0] );
    }
}
