/*
 * Forwards each action event to the owning dialog's onContinue method; the event object itself is
 * ignored.
 */
package com.ralnoro.query.visuals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CrossJoinWarningDialog$1 implements ActionListener {
  final CrossJoinWarningDialog dialog;
  
  public void actionPerformed(ActionEvent event) {
    dialog.onContinue();
  }
  
  /**
   * Stores the dialog that later events are forwarded to.
   */
  CrossJoinWarningDialog$1(CrossJoinWarningDialog crossjoinwarningdialog) {
    dialog = crossjoinwarningdialog;
  }
}
