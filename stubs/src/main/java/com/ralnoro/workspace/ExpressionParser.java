/* Stand-in for the outside library type com.ralnoro.workspace.ExpressionParser: only the members this project calls. */
package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores expressions and SQL with references instead of table and column names, so renamed
 * tables and columns show their new names. A reference is the object id in braces, e.g.
 * {A5000012}. Names may be written plain or as SAS name literals ("my col"n); text in quotes
 * that is not a name literal is left alone.
 */
public class ExpressionParser
{
    private static final Pattern TOKEN = Pattern.compile("\\{([A-Za-z0-9]+)\\}");
    private static ServerContext s_server;

    /** The server whose names are parsed (null when done). */
    public static void setServer(ServerContext server)
    {
        s_server = server;
    }

    /**
     * Replaces the names of the given tables and columns in text by references. owner is the object
     * the text is stored for; quotedColumns / quotedTables say whether name literals count as names.
     */
    public static String tokenizeString(String text, List objects, Root owner, boolean quotedColumns,
                                        boolean quotedTables) throws RemoteException
    {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            int end = i + 1;
            Root found = null;
            if (c == '\'')
            {
                end = text.indexOf('\'', i + 1) + 1;
                end = end == 0 ? text.length() : end;
            }
            else if (c == '"')
            {
                int close = text.indexOf('"', i + 1);
                end = close < 0 ? text.length() : close + 1;
                if (close > 0 && close + 1 < text.length() && Character.toUpperCase(text.charAt(close + 1)) == 'N'
                    && (close + 2 == text.length() || !Character.isLetterOrDigit(text.charAt(close + 2))))
                {
                    end = close + 2;
                    found = find(objects, text.substring(i + 1, close), quotedColumns, quotedTables, out);
                }
            }
            else if (Character.isLetterOrDigit(c) || c == '_')
            {
                while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_'))
                    end++;
                if (!Character.isDigit(c))
                    found = find(objects, text.substring(i, end), true, true, out);
            }
            out.append(found != null ? "{" + found.getId() + "}" : text.substring(i, end));
            i = end;
        }
        return out.toString();
    }

    /** Replaces the references by the current names of owner's tables and columns. */
    public static String detokenizeString(String text, Root owner, boolean quote) throws RemoteException
    {
        List<Object> objects = new ArrayList<>();
        if (owner instanceof ClassifierMap)
        {
            for (Object table : ((ClassifierMap) owner).getClassifierSources())
            {
                objects.add(table);
                objects.addAll(((DataTable) table).getColumns());
            }
        }
        else if (owner instanceof FeatureMap)
            objects.addAll(((FeatureMap) owner).getFeatureSources());

        StringBuilder out = new StringBuilder();
        Matcher m = TOKEN.matcher(text);
        while (m.find())
        {
            String name = m.group();
            for (Object o : objects)
            {
                if (((Root) o).getId().equals(m.group(1)))
                    name = quote ? "\"" + nameOf(o) + "\"n" : nameOf(o);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(name));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The table or column with the name; after "{table}." a column of that table comes first. */
    private static Root find(List objects, String name, boolean columns, boolean tables, StringBuilder before)
        throws RemoteException
    {
        for (Object o : objects)
        {
            if (columns && o instanceof Column && ((Column) o).getTable() != null
                && before.toString().endsWith("{" + ((Column) o).getTable().getId() + "}.")
                && name.equalsIgnoreCase(nameOf(o)))
                return (Root) o;
        }
        for (Object o : objects)
        {
            if ((o instanceof Column ? columns : tables) && name.equalsIgnoreCase(nameOf(o)))
                return (Root) o;
        }
        return null;
    }

    private static String nameOf(Object o) throws RemoteException
    {
        if (o instanceof Column)
            return ((Column) o).getSASColumnName();
        if (o instanceof PhysicalTable)
            return ((PhysicalTable) o).getSASTableName();
        return ((Root) o).getName();
    }
}
