package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Modal dialog for query builder components.
 *
 * @see QueryComponentInterface
 */
public class QueryComponentDialog extends JDialog{

  public static final int OK = 1;
  public static final int CANCEL = 2;

  protected Query m_query;
  protected Frame m_parentFrame;
  protected QueryComponentInterface m_propertyPanel;
  /**
   * Starts as CANCEL, so closing the dialog by any route other than a successful onOK reports
   * CANCEL.
   */
  protected int m_returnValue = CANCEL;
  protected GridBagLayout m_gridBagLayout;
  protected JButton m_okButton;
  protected JButton m_closeButton;
  protected String m_strDialogResourceKey;
  protected String m_strTitle;
  protected String m_strOkLabel;
  protected String m_strCancelLabel;
  static QueryResource bundle =
             new QueryResource(QueryComponentDialog.class);

  /**
   * Constructor.
   *
   *@param parentFrame The owner frame of the dialog.
   *@param query The query to update when OK is pressed; may be null.
   *@param propertyPanel The component shown in the dialog.
   *@param strDialogResourceKey The resource key of the dialog title.
   */
  public QueryComponentDialog(Frame parentFrame, Query query,
                              QueryComponentInterface propertyPanel,
                              String strDialogResourceKey) {
    // Modal with a placeholder title; the real title is set in _layoutWidgets once the resource
    // has been read.
    super(parentFrame, " ", true);
    m_parentFrame = parentFrame;
    m_query = query;
    m_propertyPanel = propertyPanel;
    m_strDialogResourceKey = strDialogResourceKey;

    // The buttons are created here, so setting the default button has to come after this call.
    _initialization();

    m_okButton.setDefaultCapable(true);
    getRootPane().setDefaultButton(m_okButton);
  }

  /**
   * Dismiss the modal dialog, keeping the edits if the input is valid.
   */
  public void onOK() {
    // Bad input keeps the dialog open and only beeps; nothing is copied back and the return value
    // does not change.
    if (!m_propertyPanel.validateInput()) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    // GUI values are copied back into the panel before listeners hear of the change, so they see
    // the new values.
    m_propertyPanel.doDataExchange(true);
    if (m_query != null) {
      m_query.getPropertyChangeHandler().firePropertyChanges();
      // The result is ignored; the call is made so that any problems land in the message handler
      // shown on the next line.
      m_query.isValidSql();
      MessageUtil.displayMessages(m_query.getMessageHandler());
    }
    m_returnValue = OK;

    dispose();
  }

  /**
   * Dismiss the modal dialog without keeping the edits.
   */
  public void onCancel() {
    m_returnValue = CANCEL;
    dispose();
  }

  /**
   * Returns how the dialog was closed.
   *
   * @see OK, CANCEL
   */
  public int getReturnValue() {
    return m_returnValue;
  }

  /**
   * Hide the Cancel button; the OK button then also cancels the dialog.
   */
  public void removeCancelButton() {
        // The OK button's onOK listener is taken off (a button calls its last listener first, so
        // onOK would otherwise run after onCancel and report OK); OK then closes with CANCEL.
        m_closeButton.setVisible(false);
        ActionListener[] okListeners = m_okButton.getActionListeners();
        for (int i = 0; i < okListeners.length; i++)
            m_okButton.removeActionListener(okListeners[i]);
        m_okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                onCancel();
	    }
        });


  }

  /**
   * Initialization that is done equally in constructors.
   */
  protected void _initialization() {
    // An unknown key gives back an error text, not an exception, so the dialog still opens with
    // that text as its title.
    m_strTitle = bundle.getString(m_strDialogResourceKey); // dialog title
    m_strOkLabel = bundle.getString("Standard.ButtonLabel.Ok.txt");
    m_strCancelLabel = bundle.getString("Standard.ButtonLabel.Cancel.txt");

    _layoutWidgets();

    // Listeners are added only to components present now; anything added later does not get Escape
    // or Enter handling.
    _addKeyListeners(this, new KeyHandler(this));
    // Fills the GUI from the panel's data; done last so the layout already exists.
    m_propertyPanel.doDataExchange(false);
  }

  /**
   * Layout the interface
   */
  public void _layoutWidgets() {
    setResizable(true);
    m_gridBagLayout = new GridBagLayout();
    getContentPane().setLayout(m_gridBagLayout);
    GridBagConstraints gbc;

    /* Property Panel */
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    // A gridheight of 0 is GridBagConstraints.REMAINDER, so the panel spans every button row to
    // its right.
    gbc.gridheight = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(8, 8, 8, 8);

    m_gridBagLayout.setConstraints((Component)m_propertyPanel, gbc);
    getContentPane().add((Component)m_propertyPanel);

    // Button Panel 
    int nextButtonGridY = 1;

      m_okButton = new JButton(m_strOkLabel);

      gbc = new GridBagConstraints();
      gbc.gridx = 2;
      gbc.gridy = nextButtonGridY++;
      gbc.anchor = GridBagConstraints.NORTHEAST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(16, 8, 0, 12);

      m_gridBagLayout.setConstraints(m_okButton, gbc);
      getContentPane().add(m_okButton);

      m_okButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          onOK();
        }
      });

    // Cancel Button
      m_closeButton = new JButton(m_strCancelLabel);
      
      gbc = new GridBagConstraints();
      gbc.gridx = 2;
      gbc.gridy = nextButtonGridY++;
      gbc.anchor = GridBagConstraints.NORTHEAST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(8, 8, 0, 12);
      
      m_gridBagLayout.setConstraints(m_closeButton, gbc);
      getContentPane().add(m_closeButton);

      m_closeButton.addActionListener(new DialogCloser(this));

    // Help

    JButton bHelp = new JButton(bundle.getString("Common.Help.txt"));
    // The help key is built from the title key, so each dialog type has its own help entry.
    String helpKey = "ComponentDialog." + m_strDialogResourceKey ;

    boolean helpAvailable = false;
    if (m_query != null) {
    	// With no query the help button is never added to the dialog.
    	helpAvailable = m_query.enableHelpButton(bHelp, helpKey);
    }
    if (helpAvailable) {
	    gbc = new GridBagConstraints();
	    gbc.gridx = 2;
	    gbc.gridy = nextButtonGridY++;
	    gbc.anchor = GridBagConstraints.NORTHEAST;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = new Insets(8, 8, 8, 12);

	    m_gridBagLayout.setConstraints(bHelp, gbc);
	    getContentPane().add(bHelp);
        }
        setTitle(m_strTitle);

    addWindowListener(new DialogCloser(this));
  }

  /**
   * Helper routine to hook up KeyListener to all components on a container.
   */
  protected void _addKeyListeners(Container container, KeyHandler keyHandler) {
    Component[] components = container.getComponents();

    for (int index = 0; index < components.length; index++) {
      components[index].addKeyListener(keyHandler);
      if (components[index] instanceof Container) {
        _addKeyListeners((Container)components[index], keyHandler);
      }
    }
  }

  /**
   * KeyListener to handle the escape and enter keys.
   */
  static class KeyHandler extends KeyAdapter {
    private final QueryComponentDialog dialog;

    KeyHandler(QueryComponentDialog dialog) {
      this.dialog = dialog;
    }

    public void keyTyped(KeyEvent kEvent) {
      // Key character 27 is Escape.
      if (kEvent.getKeyChar() == 27)
        dialog.onCancel();

      if (kEvent.getKeyChar() == '\r') {
        // Enter submits only from a text field and only while OK is the default button, so Enter
        // on a button keeps its normal action.
        if (kEvent.getSource() instanceof JTextField)
          if (dialog.m_okButton.isDefaultButton())
            dialog.onOK();
      }
    }
  }

  /**
   * ActionListener utility object for predefined button handling.
   */
  protected static final class DialogCloser extends WindowAdapter implements ActionListener {
    QueryComponentDialog m_dialog;

    DialogCloser(QueryComponentDialog dialog) {
      m_dialog = dialog;
    }

    public void windowClosing(WindowEvent wEvent) {
      m_dialog.onCancel();
    }

    public void actionPerformed(ActionEvent aEvent) {
      m_dialog.onCancel();
    }
  }

}
