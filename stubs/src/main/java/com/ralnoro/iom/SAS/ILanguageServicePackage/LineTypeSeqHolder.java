/* Stand-in for the outside library type com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder: only the members this project calls. */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

/** Out-parameter for the line types of flushed log lines. */
public class LineTypeSeqHolder
{
}
