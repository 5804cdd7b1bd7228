/* Stand-in for the outside library type com.ralnoro.sasserver.RB: only the members this project calls. */
package com.ralnoro.sasserver;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/** The texts of the server client packages. */
public class RB
{
    private static final ResourceBundle STRINGS = new ListResourceBundle()
    {
        protected Object[][] getContents()
        {
            return new Object[][] {
                { "progressDialogTitle.txt", "Connecting" },
                { "progressDialogText.txt", "Connecting to {0}..." },
            };
        }
    };

    public static String getStringResource( String key )
    {
        return STRINGS.getString( key );
    }
}
