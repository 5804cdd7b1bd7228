/* Stand-in for the outside library type com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder: only the members this project calls. */
package com.ralnoro.iom.SAS.ILanguageServicePackage;

/** Out-parameter for the carriage controls of flushed log lines. */
public class CarriageControlSeqHolder
{
}
