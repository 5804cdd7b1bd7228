/*
 * Modal dialog asking for a user id and password. Each constructor builds the two fields, lays
 * them out, copies the stored strings into them, then installs the panel, positions it relative to
 * the parent frame and packs it. Only onOK copies the field text back into the stored strings,
 * which is what getUserid and getPassword return.
 */
package com.ralnoro.query.visuals;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UidPwdDialog extends StandardDialog {

	JPanel m_panel;
	JTextField m_userid;
	JPasswordField m_password;
	/**
	 * Empty defaults, so a null argument or the no-argument constructor leaves both fields blank
	 * rather than null.
	 */
	String m_uid = new String();
	String m_pwd = new String();
 
	static QueryResource bundle = new QueryResource(UidPwdDialog.class);

	/** Creates a modal dialog without a parent frame. The entered values
	 * are read back through the userid and password properties.
	 */
	public UidPwdDialog(String uid, String pwd) {
		super(null, true);
		if (uid != null){
			m_uid = uid;
		}
		if (pwd != null){
			m_pwd = pwd;
		}
		_initialize();
		_layoutPanel();
		// Must follow _initialize, since it writes into the fields created there.
		_dodataexchange(false);
		setMainPanel(m_panel);
		setLocationRelativeTo(getParentFrame());        
		pack();    
	}

	public UidPwdDialog() {
		super(null, true);
		_initialize();
		_layoutPanel();
		_dodataexchange(false);
		setMainPanel(m_panel);
		setLocationRelativeTo(getParentFrame());        
		pack();    
	}

	public UidPwdDialog(Frame parentFrame, String uid, String pwd) {
		super(parentFrame, true);
		if (uid != null){
			m_uid = uid;
		}
		if (pwd != null){
			m_pwd = pwd;
		}
		_initialize();
		_layoutPanel();
		_dodataexchange(false);
		setMainPanel(m_panel);
		setLocationRelativeTo(getParentFrame());        
		pack();
	}

	protected void _initialize() {
		m_panel = new JPanel();
		m_userid = new JTextField();
		m_userid.setColumns(14);
		setDefaultFocus(m_userid);
        m_password = new JPasswordField();
        m_password.setColumns(14);
	}

	public void _layoutPanel(){
		GridBagLayout gridBagLayout = new GridBagLayout();
		m_panel.setLayout(gridBagLayout);

		int gridy = 0;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0); // top,left,bottom,right

		JLabel uidlabel = new JLabel(bundle.getString("UidPwdDialog.useridLabel.txt"));
		gridBagLayout.setConstraints(uidlabel, gbc);
		m_panel.add(uidlabel);

		// Userid text field
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 10, 0, 2); // top,left,bottom,right
		gridBagLayout.setConstraints(m_userid, gbc);
		m_panel.add(m_userid);

		// Label
		gridy++;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 0, 0, 0); // top,left,bottom,right

		JLabel pwdlabel = new JLabel(bundle.getString("UidPwdDialog.passwordLabel.txt"));
		gridBagLayout.setConstraints(pwdlabel, gbc);
		m_panel.add(pwdlabel);

		// Password field
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(8, 10, 0, 2); // top,left,bottom,right
		gridBagLayout.setConstraints(m_password, gbc);
		m_panel.add(m_password);

		setTitle(bundle.getString("UidPwdDialog.dialogTitle.txt"));
		invalidate();    
	}

	/**
	 * true copies the field text into the stored strings; false copies the stored strings into the
	 * fields.
	 */
	protected void _dodataexchange(boolean save2model){
		if (save2model){
			m_uid = m_userid.getText();
			// getPassword returns a char array, turned into a String here for the stored value.
			m_pwd = new String(m_password.getPassword());
		}
		else{
			m_userid.setText(m_uid);
			m_password.setText(m_pwd);
		}
	}

	@Override
	public void onOK(){
		// Marks the dialog as accepted before copying the typed values into m_uid and m_pwd and
		// closing.
		m_returnValue = 1;
		_dodataexchange(true);
		dispose();    
	}

	public String getUserid(){
		return m_uid;
	}

	/**
	 * Changes only the stored value; the text field is not updated, and onOK would overwrite this
	 * with the field text.
	 */
	public void setUserid(String user){
		m_uid = user;
	}

	public String getPassword(){
		return m_pwd;
	}

	public void setPassword(String passw){
		m_pwd = passw;
	}

}
