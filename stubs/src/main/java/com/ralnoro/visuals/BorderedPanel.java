/* Stand-in for the outside library type com.ralnoro.visuals.BorderedPanel: only the members this project calls. */
package com.ralnoro.visuals;

import javax.swing.JPanel;

/** A panel drawn inside a BaseBorder. */
public class BorderedPanel extends JPanel {

  public BorderedPanel() {
    setBorder(new BaseBorder());
  }
}
