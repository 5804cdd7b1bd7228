/* Stand-in for the outside library type com.ralnoro.table.TableException: only the members this project calls. */
package com.ralnoro.table;

/** Thrown when a table model cannot deliver its data. */
public class TableException extends Exception
{
    public TableException()
    {
    }

    public TableException( String message )
    {
        super( message );
    }
}
