package com.ralnoro.query.visuals;

import com.ralnoro.query.QueryUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This class represents the UI for specifying the host, port and protocol
 * connection properties
 */
public class SasITPropertyDefiner extends ConnectionPropertiesDefiner
{
	/**
	 * the connection properties
	 */
	protected Properties m_info;
	
	/**
	 * the label for the host
	 */
	protected JLabel m_hostLabel;
	
	/**
	 * the label for the port
	 */
	protected JLabel m_portLabel;
	
	/**
	 * the label for the protocol
	 */
	protected JLabel m_protocolLabel;
	
	/**
	 * the label for the remote initial submission file
	 */
	protected JLabel m_remoteInitialFileLabel;
	
	/**
	 * the label for the local initial submission statements
	 */
	protected JLabel m_initialStmtsLabel;

	/**
	 * the text field for the host
	 */
	protected JTextField m_hostTextField;
	
	/**
	 * the text field for the port
	 */
	protected JTextField m_portTextField;
	
	/**
	 * the combo box for selecting the protocol
	 */
	protected JComboBox m_protocolCombo;
	
	/**
	 * the text field for the remote initial submission file
	 */
	protected JTextField m_remoteInitialFileTextField;
	
	/**
	 * the text area for entering the local initial submission statements
	 */
	protected JTextArea m_initialStmtsTextArea;
	
	/**
	 * the scroll pane holding the text area
	 */
	protected JScrollPane m_statementsScrollPane;
	

	/**
	 * This bundle is keyed by the SasConnectPropertyDefiner class name, so the keys used here must
	 * exist in that class's resources.
	 */
	static QueryResource bundle = new QueryResource(SasConnectPropertyDefiner.class);
	
/**
 * Create a connection properties definer UI
 */
	public SasITPropertyDefiner()
	{
		super();
		
		// Widgets are created before layout and before data exchange, because both use these
		// fields.
		_initialize();
		_layoutWidgets();
		
		// Fills the widgets only when m_info is set; after these constructors it is still null, so
		// the fields start empty.
		_dodataexchange(false);
	}	


/**
 * Create a connection properties definer UI
 *
 * @param info the initial connection properties
 */
	public SasITPropertyDefiner(Properties info)
	{
		super(info);
		m_info = new Properties(info);
		
		_initialize();
		_layoutWidgets();
		
		_dodataexchange(false);
	}	



/**
 * Create the various UI widgets
 */
	public void _initialize()
	{
		m_hostLabel = new JLabel(bundle.getString("SasITPropertyDefiner.hostLabel.txt"));
		m_portLabel = new JLabel(bundle.getString("SasITPropertyDefiner.portLabel.txt"));
		m_protocolLabel = new JLabel(bundle.getString("SasITPropertyDefiner.protocolLabel.txt"));
		m_remoteInitialFileLabel = new JLabel(bundle.getString("SasITPropertyDefiner.remoteInitialFileLabel.txt"));
		m_initialStmtsLabel = new JLabel(bundle.getString("SasITPropertyDefiner.initialStmtsLabel.txt"));
		
		m_hostTextField = new JTextField();
		m_portTextField = new JTextField();
		// Ten columns give the port field a fixed preferred width, because its constraints below
		// do not let it stretch.
		m_portTextField.setColumns(10);
		m_protocolCombo = new JComboBox();
		// The combo shows display strings from the bundle; _dodataexchange maps them back to
		// BRIDGE, CONNECT, SHARENET or ORB when saving, so the items and that mapping must use the
		// same keys.
		m_protocolCombo.addItem(bundle.getString("SasITPropertyDefiner.BRIDGE.notrans"));
		m_protocolCombo.addItem(bundle.getString("SasITPropertyDefiner.CONNECT.notrans"));
		m_protocolCombo.addItem(bundle.getString("SasITPropertyDefiner.SHARENET.notrans"));
		m_protocolCombo.addItem(bundle.getString("SasITPropertyDefiner.ORB.notrans"));
		m_remoteInitialFileTextField = new JTextField();
		m_initialStmtsTextArea = new JTextArea();
		m_statementsScrollPane = new JScrollPane(m_initialStmtsTextArea);
	}
	

/**
 * layout all the widgets so the can be displayed
 */
	protected void _layoutWidgets()
	{
		int iRow;
		GridBagLayout layout = new GridBagLayout();
		
		this.setLayout(layout);
		
		Border titledBorder = BorderFactory.createTitledBorder(bundle.getString("SasITPropertyDefiner.borderTitle.txt"));
		this.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(8,8,8,8)));
		
		iRow = 0;
		// add the label for the host
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = iRow;
		gb.anchor = GridBagConstraints.NORTHWEST;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(10,0,0,0);
		layout.setConstraints(m_hostLabel, gb);
		this.add(m_hostLabel);
		
		// add the host text field
		gb = new GridBagConstraints();
		gb.gridx = 1;
		gb.gridy = iRow;
		gb.weightx = 1;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.insets = new Insets(8,8,0,0);
		layout.setConstraints(m_hostTextField, gb);
		this.add(m_hostTextField);
		
		iRow++;
		// add the label for the port
		gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = iRow;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(10,0,0,0);
		layout.setConstraints(m_portLabel, gb);
		this.add(m_portLabel);
		
		// add the port text field
		gb = new GridBagConstraints();
		// Without gridx, the port field goes in the next column after the port label.
		gb.gridy = iRow;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.NONE;
		gb.gridwidth = 1;
		gb.insets = new Insets(8,8,0,0);
		layout.setConstraints(m_portTextField, gb);
		this.add(m_portTextField);
		
		iRow++;
		// add the label for the protocol
		gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = iRow;
		gb.anchor = GridBagConstraints.NORTHWEST;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(10,0,0,0);
		layout.setConstraints(m_protocolLabel, gb);
		this.add(m_protocolLabel);
		
		// add the protocol combo box
		gb = new GridBagConstraints();
		gb.gridx = 1;
		gb.gridy = iRow;
		gb.weightx = 1;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(8,8,0,0);
		layout.setConstraints(m_protocolCombo, gb);
		this.add(m_protocolCombo);
		
		iRow++;
		// add the label for the remote initial submit file
		gb = new GridBagConstraints();
		// No gridx is set, so this label follows the last cell placed; it lands in column 0
		// because the previous row ended with explicitly placed cells.
		gb.gridy = iRow;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(5,0,0,0);
		layout.setConstraints(m_remoteInitialFileLabel, gb);
		this.add(m_remoteInitialFileLabel);
		
		// add the remote initial submit file text field
		gb = new GridBagConstraints();
		gb.gridy = iRow;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.anchor = GridBagConstraints.WEST;
		gb.weightx = 1;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.insets = new Insets(8,8,0,0);
		layout.setConstraints(m_remoteInitialFileTextField, gb);
		this.add(m_remoteInitialFileTextField);
		
		iRow++;
		// add the label for the local initial submit statements
		gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = iRow;
		gb.anchor = GridBagConstraints.NORTHWEST;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(5,0,0,0);
		layout.setConstraints(m_initialStmtsLabel, gb);
		this.add(m_initialStmtsLabel);
		
		iRow++;
		// add the scroll pane with the local initial submission statements text area
		gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = iRow;
		// The area spans three rows and has the only vertical weight, so it takes the extra height
		// of the panel.
		gb.gridheight = 3;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.weighty = 1;
		gb.weightx = 1;
		gb.anchor = GridBagConstraints.NORTHWEST;
		gb.fill = GridBagConstraints.BOTH;
		gb.insets = new Insets(10,0,0,0);
		layout.setConstraints(m_statementsScrollPane, gb);
		this.add(m_statementsScrollPane);
	}

	
	
/**
 * Transfer the data from the widgets to the model (the connection properties), or vice-versa
 *
 * @param save2model set to true if the data is being transfered widgets to the model
 */
	public void _dodataexchange(boolean save2model)
	{
		if (save2model){
			if ( m_info == null )
				m_info = new Properties();

			// Old values are removed before the new ones are put, so a save always replaces them.
			if (m_info.containsKey("Host"))
				m_info.remove("Host");
			if (m_info.containsKey("Port"))
				m_info.remove("Port");
			if (m_info.containsKey("Protocol"))
				m_info.remove("Protocol");
			if (m_info.containsKey("RemoteInitialSubmitFile"))
				m_info.remove("RemoteInitialSubmitFile");
			if (m_info.containsKey("LocalInitialSubmitStmts"))
				m_info.remove("LocalInitialSubmitStmts");
			
			m_info.put("Host", m_hostTextField.getText());
			m_info.put("Port", m_portTextField.getText());
			// The selected display text is turned back into a protocol keyword, so the stored
			// value does not depend on the display language.
			String strProtocol = m_protocolCombo.getSelectedItem().toString();
			if ( strProtocol.equals(bundle.getString("SasITPropertyDefiner.BRIDGE.notrans")))
				m_info.put("Protocol", "BRIDGE");
			else if ( strProtocol.equals(bundle.getString("SasITPropertyDefiner.CONNECT.notrans")))
				m_info.put("Protocol", "CONNECT");
			else if ( strProtocol.equals(bundle.getString("SasITPropertyDefiner.SHARENET.notrans")))
				m_info.put("Protocol", "SHARENET");
			else if ( strProtocol.equals(bundle.getString("SasITPropertyDefiner.ORB.notrans")))
				m_info.put("Protocol", "ORB");
			else
				m_info.put("Protocol", m_protocolCombo.getSelectedItem().toString());
			m_info.put("RemoteInitialSubmitFile", m_remoteInitialFileTextField.getText());
			// The statements are stored URL-encoded so line breaks fit in one property value; the
			// load branch decodes them.
			m_info.put("LocalInitialSubmitStmts", QueryUtils.URLEncoder(m_initialStmtsTextArea.getText()));
		}
		else if ( m_info != null ){
			m_hostTextField.setText(m_info.getProperty("Host"));
			m_portTextField.setText(m_info.getProperty("Port"));
			String strProtocolProp = m_info.getProperty("Protocol");
			// the protocol value is mapped to its display text through the resource bundle
			if ( strProtocolProp != null ) {
				// The key is built as "SasITPropertyDefiner." plus the trimmed value, so a stored
				// "ORB" selects the text under the key SasITPropertyDefiner.ORB.
				String strProtocolResBundleKey = new StringBuffer("SasITPropertyDefiner.").append(strProtocolProp.trim()).toString();
				String strProtocolDisplay = bundle.getString(strProtocolResBundleKey);
				// The display text must equal one of the combo items for the selection to show.
				m_protocolCombo.setSelectedItem(strProtocolDisplay);
			}
			m_remoteInitialFileTextField.setText(m_info.getProperty("RemoteInitialSubmitFile"));
			m_initialStmtsTextArea.setText(QueryUtils.URLDecoder(m_info.getProperty("LocalInitialSubmitStmts")));
		}	
	}


/**
 * put this object into read-only mode
 */
  public void setReadOnly() {
  	m_hostTextField.setEditable(false);
   	m_portTextField.setEditable(false);
  	// This affects only whether the combo's text can be typed into; an item can still be picked
  	// from the list.
  	m_protocolCombo.setEditable(false);
  	m_remoteInitialFileTextField.setEditable(false);
  	m_initialStmtsTextArea.setEditable(false);
  }


/**
 * Returns a Properties object containing the connection properties that were entered in the UI
 */
  public Properties getConnectionProperties() {
  	// Copies the widget values into m_info first; m_info is created there if it is null, so the
  	// result is never null.
  	_dodataexchange(true);
  	return m_info;
  }

  
  
/**
 * Sets the initial connection properties settings
 *
 * @param info the connection properties
 */
  public void setConnectionProperties(Properties info){
  	// The given properties act as defaults of a new object, so later saves do not change the
  	// caller's Properties.
  	m_info = new Properties(info);
  	_dodataexchange(false);
  }
  
}
