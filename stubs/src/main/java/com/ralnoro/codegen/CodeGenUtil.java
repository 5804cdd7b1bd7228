/* Stand-in for the outside library type com.ralnoro.codegen.CodeGenUtil: only the members this project calls. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.PhysicalTable;

/** Finds the code generation class for a metadata object. */
public class CodeGenUtil
{
    public static PhysicalTableCG getCodeGenClass(PhysicalTable table)
    {
        return new PhysicalTableCG(table);
    }
}
