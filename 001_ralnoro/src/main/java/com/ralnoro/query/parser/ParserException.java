package com.ralnoro.query.parser;

import com.ralnoro.query.visuals.QueryResource;

public class ParserException extends Exception implements TokenConstants {

    static Class class$com$sas$query$parser$ParserException;
    /**
     * The bundle is keyed on this class, resolved once through the cached class field so later
     * loads reuse the same Class object.
     */
    protected static QueryResource bundle = new QueryResource(class$com$sas$query$parser$ParserException == null ? (class$com$sas$query$parser$ParserException = loadClass("com.ralnoro.query.parser.ParserException")) : class$com$sas$query$parser$ParserException);

    public ParserException(String msg) {
        super(msg);
    }

    /**
     * Turns a missing class into an error rather than a checked exception, since it runs inside a
     * static initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
