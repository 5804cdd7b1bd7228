/* Stand-in for the outside library type com.ralnoro.iom.SAS.ILanguageService: only the members this project calls. */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

/** Runs program text in a workspace and keeps the log it writes. */
public interface ILanguageService
{
    void Submit( String programText );

    /** Takes at most maxChars characters (all for 0) from the log. */
    String FlushLog( int maxChars );

    /** Takes at most maxLines lines from the log into lines.value, one per text line. */
    void FlushLogLines( int maxLines, CarriageControlSeqHolder carriageControls, LineTypeSeqHolder lineTypes,
            StringSeqHolder lines );
}
