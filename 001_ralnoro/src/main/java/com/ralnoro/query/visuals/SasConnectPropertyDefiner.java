package com.ralnoro.query.visuals;

import com.ralnoro.query.QueryUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * This class represents the UI for specifying SAS/CONNECT connection properties
 */
public class SasConnectPropertyDefiner extends ConnectionPropertiesDefiner
{
	/**
	 * the connection properties
	 */
	protected Properties m_info;
	
	/**
	 * the label for the local connect properties location
	 */
	protected JLabel m_connectLocationLabel;
	
	/**
	 * the label for the remote initial submission file
	 */
	protected JLabel m_remoteInitialFileLabel;
	
	/**
	 * the label for the local initial submission statements
	 */
	protected JLabel m_initialStmtsLabel;

	/**
	 * the text field for the local connect properties location
	 */
	protected JTextField m_connectLocationTextField;
	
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
	 * the button to browse for the local connect properties location
	 */
	protected JButton m_browseButton;
	
	/**
	 * The bundle is loaded for this class by name, so every label and button text below comes from
	 * keys in its resources.
	 */
	static QueryResource bundle = new QueryResource(SasConnectPropertyDefiner.class);
	
/**
 * Create a connection properties definer UI
 */
	public SasConnectPropertyDefiner()
	{
		super();
		
		// Widgets must exist before _layoutWidgets adds them and before _dodataexchange writes
		// into them; changing this order gives a NullPointerException.
		_initialize();
		_layoutWidgets();
		
		// Only fills the widgets when m_info is not null; with the no-argument constructor this
		// field is still null here, so the fields start empty.
		_dodataexchange(false);
	}	



/**
 * Create a connection properties definer UI
 *
 * @param info the initial connection properties
 */
	public SasConnectPropertyDefiner(Properties info)
	{
		// The passed properties go to the superclass and, as defaults of a new object like in
		// setConnectionProperties, to this class's own m_info, so _dodataexchange below fills the
		// fields from them and saves leave the caller's Properties unchanged.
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
		m_connectLocationLabel = new JLabel(bundle.getString("SasConnectPropertyDefiner.connectLocationLabel.txt"));
		m_remoteInitialFileLabel = new JLabel(bundle.getString("SasConnectPropertyDefiner.remoteInitialFileLabel.txt"));
		m_initialStmtsLabel = new JLabel(bundle.getString("SasConnectPropertyDefiner.initialStmtsLabel.txt"));
		
		m_connectLocationTextField = new JTextField();
		m_remoteInitialFileTextField = new JTextField();
		m_initialStmtsTextArea = new JTextArea();
		m_statementsScrollPane = new JScrollPane(m_initialStmtsTextArea);
	
		m_browseButton = new JButton(bundle.getString("Common.Browse....txt"));
		m_browseButton.addActionListener(new OnBrowse());
	}

	
	
/**
 * layout all the widgets so the can be displayed
 */
	protected void _layoutWidgets()
	{
		int iRow;
		GridBagLayout layout = new GridBagLayout();
		
		this.setLayout(layout);
		
		Border titledBorder = BorderFactory.createTitledBorder(bundle.getString("SasConnectPropertyDefiner.borderTitle.txt"));
		this.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(8,8,8,8)));
		
		iRow = 0;
		// add the label for the local connection properties location
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = iRow;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_connectLocationLabel, gb);
		this.add(m_connectLocationLabel);
		
		// add the local connection properties location text field
		gb = new GridBagConstraints();
		gb.gridy = iRow;
		// RELATIVE makes the text field the next-to-last cell in this row, so the browse button
		// that follows takes the last cell.
		gb.gridwidth = GridBagConstraints.RELATIVE;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.HORIZONTAL;
		// Only the text field takes extra width, so the label and browse button keep their
		// preferred size when the panel widens.
		gb.weightx = 1;
		gb.insets= new Insets(0,3,0,3);
		layout.setConstraints(m_connectLocationTextField, gb);
		this.add(m_connectLocationTextField);
		
		// add the local connection properties location browse button
		gb = new GridBagConstraints();
		gb.gridy = iRow;
		gb.anchor = GridBagConstraints.NORTHEAST;
		gb.fill = GridBagConstraints.NONE;
		layout.setConstraints(m_browseButton, gb);
		this.add(m_browseButton);
		
		iRow++;
		// add the label for the remote initial submit file
		gb = new GridBagConstraints();
		gb.gridy = iRow;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(m_remoteInitialFileLabel, gb);
		this.add(m_remoteInitialFileLabel);
		
		// add the remote initial submit file text field
		gb = new GridBagConstraints();
		gb.gridy = iRow;
		// REMAINDER ends the row, so this field spans the text field and browse button columns
		// above it.
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.anchor = GridBagConstraints.WEST;
		gb.weightx = 1;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.insets = new Insets(10, 0, 0, 0);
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
		// REMAINDER in both directions with weighty 1 lets the statements area take all the space
		// left below the rows above.
		gb.gridheight = GridBagConstraints.REMAINDER;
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

			// Each key is removed before it is put again, so a save always replaces the earlier
			// value instead of adding to it.
			if (m_info.containsKey("ConnectPropertiesLocation"))
				m_info.remove("ConnectPropertiesLocation");
			if (m_info.containsKey("RemoteInitialSubmitFile"))
				m_info.remove("RemoteInitialSubmitFile");
			if (m_info.containsKey("LocalInitialSubmitStmts"))
				m_info.remove("LocalInitialSubmitStmts");
			
			m_info.put("ConnectPropertiesLocation", m_connectLocationTextField.getText());
			m_info.put("RemoteInitialSubmitFile", m_remoteInitialFileTextField.getText());
			// The statements are stored URL-encoded, so line breaks and special characters survive
			// in one property value; loading must decode them.
			m_info.put("LocalInitialSubmitStmts", QueryUtils.URLEncoder(m_initialStmtsTextArea.getText()));
		}
		else if ( m_info != null ){
			m_connectLocationTextField.setText(m_info.getProperty("ConnectPropertiesLocation"));
			m_remoteInitialFileTextField.setText(m_info.getProperty("RemoteInitialSubmitFile"));
			// Decodes what the save branch encoded; a value stored without encoding would be
			// changed by this step.
			m_initialStmtsTextArea.setText(QueryUtils.URLDecoder(m_info.getProperty("LocalInitialSubmitStmts")));
		}	
	}


/**
 * put this object into read-only mode
 */
  public void setReadOnly() {
  	m_connectLocationTextField.setEditable(false);
  	m_remoteInitialFileTextField.setEditable(false);
  	// The browse button stays enabled, so the location can still be changed through the file
  	// dialog.
  	m_initialStmtsTextArea.setEditable(false);
  }

/**
 * Returns a Properties object containing the connection properties that were entered in the UI
 */
  public Properties getConnectionProperties() {
  	// Copies the current widget text into m_info first, so the result always matches what is on
  	// screen and is never null.
  	_dodataexchange(true);
  	return m_info;
  }

  
  
/**
 * Sets the initial connection properties settings
 *
 * @param info the connection properties
 */
  public void setConnectionProperties(Properties info){
  	// The given properties become defaults of a new object, so saves land in the new object and
  	// leave the caller's Properties unchanged.
  	m_info = new Properties(info);
  	_dodataexchange(false);
  }
 

  /**
   * This listener displays the file browse dialog and gets the path of the
   * connection properties location
   */
	protected class OnBrowse implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Show dialog; this method does not return until dialog is closed
			JFileChooser fc = new JFileChooser();
			// Blocks until the dialog closes; a cancel leaves the location text field unchanged.
			int returnVal = fc.showOpenDialog(SasConnectPropertyDefiner.this);
			
      // Get the selected file
      if (returnVal == JFileChooser.APPROVE_OPTION) 
      	m_connectLocationTextField.setText(fc.getSelectedFile().getPath());
		}
	}
}
