/*
 * Checks that Version's main prints "query Version: " followed by getVersion, with System.out
 * swapped for an in-memory stream, and that the version has four dot-separated digit groups.
 */
package com.ralnoro.query;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest
{
    @Test
    void mainPrintsTheVersionString()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The original stream is restored in finally, so a throwing main still leaves System.out
        // as it was.
        System.setOut(new PrintStream(printed));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("query Version: " + Version.getVersion()));
        assertTrue(Version.getVersion().matches("\\d+\\.\\d+\\.\\d{8}\\.\\d{3}"));
    }
}
