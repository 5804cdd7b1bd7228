/* Stand-in for the outside library type com.ralnoro.sasserver.datasetinfo.DataSetInfoInterface: only the members this project calls. */
package com.ralnoro.sasserver.datasetinfo;

/** The variables (columns) of a data set on the server, numbered from 1. */
public interface DataSetInfoInterface
{
    /** Describes the named data set ("lib.member"); "" describes none. */
    void setDataSet( String dataSetName );

    /** @return the data set described, or "" when it could not be opened */
    String getDataSet();

    /** @return the number of variables */
    int count();

    String getVariableName( int index );

    String getVariableLabel( int index );

    String getVariableFormat( int index );

    String getVariableInformat( int index );

    /** @return String for character variables, Double for numeric ones */
    Class getVariableClass( int index );

    /** @return the distinct values of the variable */
    String[] getVariableUniqueValues( int index );
}
