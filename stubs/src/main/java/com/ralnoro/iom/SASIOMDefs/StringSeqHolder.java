/* Stand-in for the outside library type com.ralnoro.iom.SASIOMDefs.StringSeqHolder: only the members this project calls. */
package com.ralnoro.iom.SASIOMDefs;

/** Out-parameter for text lines, held one per line in value. */
public class StringSeqHolder
{
    public String value;
}
