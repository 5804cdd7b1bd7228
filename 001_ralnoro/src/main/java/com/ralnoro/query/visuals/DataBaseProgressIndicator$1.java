/*
 * Handles an action event by asking the dialog's request to cancel.
 */
package com.ralnoro.query.visuals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataBaseProgressIndicator$1 implements ActionListener {
  final DataBaseProgressIndicator dialog;
  
  public void actionPerformed(ActionEvent event) {
    dialog.m_request.requestCancel();
    // The dialog is disposed only if the request's cancellation flag is set after the call;
    // otherwise it stays open.
    if(dialog.m_request.m_cancellationRequested)
      dialog.dispose();
  }
  
  DataBaseProgressIndicator$1(DataBaseProgressIndicator databaseprogressindicator) {
    dialog = databaseprogressindicator;
  }
}
