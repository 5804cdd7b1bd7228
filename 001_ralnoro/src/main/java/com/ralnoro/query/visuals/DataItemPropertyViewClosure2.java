/*
 * Same flow as DataItemPropertyViewClosure, but it edits m_informatText and passes the constant 2
 * to FormatDialog; the result is written back only when the dialog returns 1.
 */
package com.ralnoro.query.visuals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataItemPropertyViewClosure2 implements ActionListener
{
  final DataItemPropertyView propertyView;

  DataItemPropertyViewClosure2(DataItemPropertyView propertyView)
  {
    this.propertyView = propertyView;
  }

  public void actionPerformed(ActionEvent event)
  {
    FormatDialog formatDialog = new FormatDialog(((StandardView) this.propertyView).m_query, WindowUtil.getParentFrame(this.propertyView), true, 2, this.propertyView.m_dataItem.getExpression().getDataType());

    formatDialog.setFormat(this.propertyView.m_informatText.getText());

    formatDialog.setModal(true);
    // pack runs before setSize, so the fixed 500 by 260 size replaces the preferred size that pack
    // computes.
    formatDialog.pack();
    formatDialog.setSize(500, 260);
    WindowUtil.center(formatDialog);
    formatDialog.setVisible(true);

    if (formatDialog.getReturnValue() == 1)
      this.propertyView.m_informatText.setText(formatDialog.getFormat());
  }
}
