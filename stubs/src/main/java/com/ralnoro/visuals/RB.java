/* Stand-in for the outside library type com.ralnoro.visuals.RB: only the members this project calls. */
package com.ralnoro.visuals;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/** The texts of this package; the same key always yields the same String object. */
public class RB {

  private static final ResourceBundle STRINGS = new ListResourceBundle() {
    protected Object[][] getContents() {
      return new Object[][] {
        { "CommandProgress.cancelMessage.txt", "The operation was cancelled." },
        { "CommandProgress.cancelButton.txt", "Cancel" },
        { "MessageBox.ok.txt", "OK" },
        { "MessageBox.cancel.txt", "Cancel" },
        { "MessageBox.yes.txt", "Yes" },
        { "MessageBox.no.txt", "No" },
        { "DualSelector.add.txt", ">" },
        { "DualSelector.remove.txt", "<" },
        { "DualSelector.up.txt", "Up" },
        { "DualSelector.down.txt", "Down" },
      };
    }
  };

  public static String getStringResource(String key) {
    return STRINGS.getString(key);
  }
}
