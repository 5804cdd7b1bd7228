/* Stand-in for the outside library type com.ralnoro.metadata.remote.MdException: only the members this project calls. */
package com.ralnoro.metadata.remote;

/** A failure reading or writing metadata. */
public class MdException extends Exception
{
    public MdException(String message)
    {
        super(message);
    }
}
