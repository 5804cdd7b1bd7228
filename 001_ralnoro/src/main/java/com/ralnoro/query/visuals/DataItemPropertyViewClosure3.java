/*
 * Reacts to the view's m_aggregationChoice: a Function named COUNT* (any letter case) empties and
 * disables m_expressionText, any other Function re-enables it, and a selection that is not a
 * Function changes nothing.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.datasources.Function;
import com.ralnoro.query.models.UnparsedExpression;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataItemPropertyViewClosure3 implements ActionListener
{
  final DataItemPropertyView propertyView;

  DataItemPropertyViewClosure3(DataItemPropertyView propertyView)
  {
    this.propertyView = propertyView;
  }

  public void actionPerformed(ActionEvent e)
  {
    Object selected = this.propertyView.m_aggregationChoice.getSelectedItem();

    if ((selected instanceof Function))
      // COUNT(*) takes no expression, so the expression field is cleared and disabled
      if (((Function)selected).getName().equalsIgnoreCase("COUNT*"))
      {
        // Both the stored expression and the shown text are cleared, so the disabled field keeps
        // no stale value.
        this.propertyView.m_expressionText.setExpression(new UnparsedExpression(""));

        this.propertyView.m_expressionText.setText("");
        this.propertyView.m_expressionText.setEnabled(false);
      }
      else {
        this.propertyView.m_expressionText.setEnabled(true);
      }
  }
}
