/* Stand-in for the outside library type com.ralnoro.sasserver.submit.SubmitInterface: only the members this project calls. */
package com.ralnoro.sasserver.submit;

/** Runs program text in the server session. */
public interface SubmitInterface
{
    /** Runs the program text. */
    void setProgramText( String programText );

    /** @return the log written by the last program run */
    String getLastLogText();
}
