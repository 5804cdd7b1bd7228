/* Stand-in for the outside library type com.ralnoro.workspace.WAStandardDialog: only the members this project calls. */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** A dialog with OK and Cancel; getReturnValue() is 1 after OK and 2 after Cancel. */
public class WAStandardDialog extends JDialog
{
    protected int m_eReturnValue = 2;
    protected WAPropertyTab m_tab;
    protected String m_helpProduct;
    protected String m_helpTopic;

    public WAStandardDialog(Frame owner, String title, boolean modal)
    {
        this(owner, title, modal, null);
    }

    /** A dialog showing the tab; OK is refused while the tab's data is not valid. */
    public WAStandardDialog(Frame owner, String title, boolean modal, WAPropertyTab tab)
    {
        super(owner, title, modal);
        m_tab = tab;
        if (tab != null)
            getContentPane().add(tab, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            if (onOK())
                dispose();
        });
        cancel.addActionListener(e -> {
            m_eReturnValue = 2;
            dispose();
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
    }

    /** Called by OK: true closes the dialog. */
    protected boolean onOK()
    {
        if (m_tab != null && !m_tab.validateData())
            return false;
        m_eReturnValue = 1;
        return true;
    }

    public int getReturnValue()
    {
        return m_eReturnValue;
    }

    /** Packs the dialog before showing it the first time (setVisible(true) comes here too). */
    @SuppressWarnings("deprecation")
    public void show()
    {
        if (!isValid())
        {
            pack();
            setLocationRelativeTo(getOwner());
        }
        super.show();
    }

    public void setHelpProduct(String product)
    {
        m_helpProduct = product;
    }

    public void setHelpTopic(String topic)
    {
        m_helpTopic = topic;
    }
}
