/*
 * Opens a modal FormatDialog when the action fires, seeded with m_formatText, the constant 1 and
 * the data item's expression type, and copies the chosen format back into m_formatText.
 */
package com.ralnoro.query.visuals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataItemPropertyViewClosure implements ActionListener
{
  final DataItemPropertyView propertyView;

  DataItemPropertyViewClosure(DataItemPropertyView propertyView)
  {
    this.propertyView = propertyView;
  }

  public void actionPerformed(ActionEvent event)
  {
    FormatDialog formatDialog = new FormatDialog(((StandardView) this.propertyView).m_query, WindowUtil.getParentFrame(this.propertyView), true, 1, this.propertyView.m_dataItem.getExpression().getDataType());

    formatDialog.setFormat(this.propertyView.m_formatText.getText());

    formatDialog.setModal(true);
    formatDialog.pack();
    formatDialog.setSize(500, 260);
    WindowUtil.center(formatDialog);
    formatDialog.setVisible(true);

    // A modal setVisible(true) returns only once the dialog closes, so this reads the user's final
    // choice; any other return value leaves the text as it was.
    if (formatDialog.getReturnValue() == 1)
      this.propertyView.m_formatText.setText(formatDialog.getFormat());
  }
}
