/*
 * Reports a fixed version string for the query package, and prints it after a notice line when run
 * as a program.
 */
package com.ralnoro.query;

/*  ------------------------------------------------------------------------
 *  MAIN CLASS: Version
 *  Version string: major.minor.yyyymmdd.iteration
 *  ------------------------------------------------------------------------
 */
public class Version
{
    public static void main(String[] args)
    {
        System.out.println("Copyright (c) 2000 by Acme Analytics Corp., Springfield, ZZ 00000");
        // Output is the label followed by whatever getVersion returns.
        System.out.println("" + "query Version: " + getVersion());
    }

    /**
     * Joins four constant literals with dots and computes nothing at run time, so changing the
     * version means editing those literals.
     */
    public static String getVersion()
    {
        //                             yyyy mm dd ii
        //                             |    |  |  |
        //                             |    |  |  |
        return("1.2" + "." + "20010214" + "." + "001");
    }
}
