/* Stand-in for the outside library type com.ralnoro.sasserver.sclfuncs.SclfuncsV2Interface: only the members this project calls. */
package com.ralnoro.sasserver.sclfuncs;

/** Server-side functions of the session. */
public interface SclfuncsV2Interface
{
    /** @return the numeric value of the session's macro variable */
    double symgetn( String macroVariable );
}
