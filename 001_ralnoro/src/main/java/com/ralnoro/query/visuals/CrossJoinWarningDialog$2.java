/*
 * Forwards each action event to the owning dialog's onCancel method; the event object itself is
 * ignored.
 */
package com.ralnoro.query.visuals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CrossJoinWarningDialog$2 implements ActionListener {
  final CrossJoinWarningDialog dialog;
  
  public void actionPerformed(ActionEvent event) {
    dialog.onCancel();
  }
  
  /**
   * Stores the dialog that later events are forwarded to.
   */
  CrossJoinWarningDialog$2(CrossJoinWarningDialog crossjoinwarningdialog) {
    dialog = crossjoinwarningdialog;
  }
}
