/*
 * Swing change listener that, on each change event, asks every StandardAction among the owner's
 * default actions to refresh its state.
 */
package com.ralnoro.query.app;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class AppSupportClosure implements ChangeListener {
  final AppSupport owner;

  public void stateChanged(ChangeEvent e) {
    for (int index = 0; index < owner.m_defaultActions.length; index++) {
      // Other action types in the array are skipped.
      if (owner.m_defaultActions[index] instanceof AppSupport.StandardAction) {
        ((AppSupport.StandardAction)owner.m_defaultActions[index])._setState();
      }
    }
  }

  AppSupportClosure(AppSupport _owner) {
    owner = _owner;
  }
}
