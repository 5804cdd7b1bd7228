/* Stand-in for the outside library type com.ralnoro.metadata.remote.WorkTable: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A table in the WORK library, written by a step. */
public class WorkTable extends PhysicalTable
{
    public WorkTable(String name)
    {
        super(name);
    }
}
