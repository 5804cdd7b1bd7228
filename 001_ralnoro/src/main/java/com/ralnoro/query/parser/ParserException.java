package com.ralnoro.query.parser;

import com.ralnoro.query.visuals.QueryResource;

public class ParserException extends Exception implements TokenConstants {

    /**
     * The bundle is keyed on this class.
     */
    protected static QueryResource bundle = new QueryResource(ParserException.class);

    public ParserException(String msg) {
        super(msg);
    }

}
