/*
 * A toolbar button driven by a Swing Action. It shows the action's icon if one wider than 5 pixels
 * exists, otherwise the action's name. Its tooltip comes from the short description, and clicks
 * are forwarded to the action. It listens to the action so that it stays enabled exactly when the
 * action is.
 */
package com.ralnoro.query.visuals;

import java.awt.Component;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

class StandardToolbarButton extends JButton implements PropertyChangeListener
{
  Action m_action;
  ImageIcon m_icon;

  StandardToolbarButton( Action action )
  {
    super();
    m_action = action;

    // Throws ClassCastException if SMALL_ICON holds an Icon that is not an ImageIcon.
    m_icon = (ImageIcon)action.getValue( Action.SMALL_ICON );
    if ( m_icon != null && m_icon.getIconWidth() > 5 )
    {
      setIcon( m_icon );
      setMargin( new Insets( 0, 0, 0, 0 ) );
    }
    else
    {
      setText( (String)action.getValue( Action.NAME ));
      setMargin( new Insets( 1, 1, 1, 1 ) );
    }

    setAlignmentY( Component.CENTER_ALIGNMENT );
    setRequestFocusEnabled( false );
    setToolTipText( (String)action.getValue( Action.SHORT_DESCRIPTION ) );

    action.addPropertyChangeListener( this );
    setEnabled( m_action.isEnabled() );
    addActionListener( action );
  }

  /**
   * Any property change re-reads isEnabled, not just changes to the enabled state.
   */
  public void propertyChange( PropertyChangeEvent e )
  {
    setEnabled( m_action.isEnabled() );
  }
}
