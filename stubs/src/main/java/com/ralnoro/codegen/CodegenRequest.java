/* Stand-in for the outside library type com.ralnoro.codegen.CodegenRequest: only the members this project calls. */
package com.ralnoro.codegen;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.workspace.OptionsPropertyHandler;

/** Collects the generated SAS code, indenting each new line by the current level. */
public class CodegenRequest
{
    private static final String INDENT = "   ";

    protected final StringBuilder m_code = new StringBuilder();
    protected int m_level = 0;
    protected ServerContext m_server;

    public CodegenRequest(ServerContext server)
    {
        m_server = server;
    }

    public CodegenRequest addSourceCode(String code)
    {
        for (char c : code.toCharArray())
        {
            boolean lineStart = m_code.length() == 0 || m_code.charAt(m_code.length() - 1) == '\n';
            if (lineStart && c != '\n')
                m_code.append(INDENT.repeat(m_level));
            m_code.append(c);
        }
        return this;
    }

    public CodegenRequest indent()
    {
        m_level++;
        return this;
    }

    public CodegenRequest unIndent()
    {
        if (m_level > 0)
            m_level--;
        return this;
    }

    /** The code collected so far. */
    public String getSourceCode()
    {
        return m_code.toString();
    }

    public ServerContext getCurrentServer()
    {
        return m_server;
    }

    /** Writes an options statement for the map's "SYSTEM" options, if it has any. */
    public void genSystemOptions(ClassifierMap map)
    {
        String options = new OptionsPropertyHandler(map).getOptionsString("SYSTEM");
        if (options.length() > 0)
            addSourceCode("options " + options + ";\n\n");
    }

    /** Deletes the table (or view) before it is written again. */
    public void genTableDelete(PhysicalTable table)
    {
        PhysicalTableCG cg = CodeGenUtil.getCodeGenClass(table);
        String location = cg.getDataLocation(this);
        int dot = location.lastIndexOf('.');
        addSourceCode("proc datasets lib=" + location.substring(0, dot) + " nolist nowarn memtype=(data view);\n")
            .indent().addSourceCode("delete " + location.substring(dot + 1) + ";\n").unIndent()
            .addSourceCode("quit;\n\n");
    }

    /** External files need a filename statement; this stand-in has no external tables. */
    public void checkSourcesForExternalTable(ClassifierMap map)
    {
    }

    /** External files need a filename statement; this stand-in has no external tables. */
    public void checkTargetsForExternalTable(ClassifierMap map)
    {
    }
}
