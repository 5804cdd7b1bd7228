/*
 * Modal dialog that warns when the current query's joins fall into more than one join group; the
 * user can continue or cancel, and a checkbox turns the warning off. The query, the newest dialog
 * and the warning flag are static, so they are shared by every instance. Each constructor moves
 * the query listener from the previous dialog to itself. Callers build the dialog and then call
 * isProcessCrossJoinCancelled, which shows it only when a cross join exists and warnings are on.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.ModelChangeEvent;
import com.ralnoro.query.models.ModelChangeListener;
import com.ralnoro.query.models.PropertyChangeConstants;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class CrossJoinWarningDialog
  extends JDialog
  implements ModelChangeListener, PropertyChangeConstants {

  /** Resource bundle */
  protected static QueryResource bundle = new QueryResource(CrossJoinWarningDialog.class);

  /** Query */
  protected static Query m_query;

  /** Most recently created dialog, registered as the query's listener */
  protected static CrossJoinWarningDialog m_previousDialog;
  
  /** Warning state of this dialog - do we want to warn or not? */
  protected static boolean m_bWarningState = true;
  
  /** Was "Continue" pressed? */
  protected boolean m_bContinuePressed = false;
  
  /**
   * Constructor
   */
  public CrossJoinWarningDialog(Frame frame, Query query) {
    // The last argument makes the dialog modal, so show() blocks until onContinue or onCancel
    // disposes it.
    super(frame,
          bundle.getString("CrossJoinWarningDialog.Label.Title.txt"),
          true);
    // Only the newest dialog stays registered; on the first construction m_query is null and
    // nothing is removed.
    if( m_query != null )
      m_query.removePropertyListener(m_previousDialog);
    // Listens for the table and join property flags combined here, so modelChangeCallback can
    // switch the warning back on.
    query.addPropertyListener(this, PCA_TABLES | PCA_JOINS);

	m_previousDialog = this;
    m_query = query;
    _layoutWidgets();
    pack();
    WindowUtil.center(this);
  }

  public void onContinue() {
    m_bContinuePressed = true;
    dispose();
  }
  
  public void onCancel() {
    // Cancel also turns warnings back on, which undoes a checked "don't show again" box.
    m_bWarningState = true;
    m_bContinuePressed = false;
    dispose();
  }
  
  /**
   * Check if cross-join is performed, and, if so, show warning (if enabled).
   * @return - true if cancelled or if the process shall not continue
   */
  public boolean isProcessCrossJoinCancelled() {
    // Because show() blocks, m_bContinuePressed is read only after the dialog closes; closing it
    // without pressing Continue leaves the flag false and counts as cancelled.
    if( isCrossJoinPerformed() && getWarningState()) {
      show();
      if( !m_bContinuePressed )
        return true;
    }
    return false;
  }
  
  /**
   * Have we performed some kind of a cross-join?
   */
  public boolean isCrossJoinPerformed() {
    // Counts the joins flagged as starting a new group; flags true, false, true give 2 groups and
    // a cross join, while an empty list or a single group returns false.
    JoinList joinList = m_query.getJoins();
    boolean bCrossJoinOccured = false;
    int numOfJoinGroups = 0;
    for (int i = 0; i < joinList.size(); i++) {
      // each join that starts a new join group counts as a separate group
      if( joinList.elementAt(i).getNewJoinGroupValue() )
        numOfJoinGroups++;
    }  
  
    if( numOfJoinGroups > 1 ) 
      bCrossJoinOccured = true;
    return bCrossJoinOccured;
  }
  
  public void setWarningState(boolean state) {
    m_bWarningState = state;
  }
  
  public boolean getWarningState() {
    return m_bWarningState;
  }
  
  /**
   * Layout widgets
   */
  public void _layoutWidgets() {

    GridBagLayout gridBagLayout = new GridBagLayout();
    getContentPane().setLayout(gridBagLayout);
    GridBagConstraints gridBagConstraints;

    gridBagConstraints = new GridBagConstraints();
    // Add ImageIcon
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(12, 12, 0, 0);
    UIDefaults defaults = UIManager.getDefaults();
    // The icon is the current look and feel's standard option-pane warning icon.
    JLabel warningIcon = new JLabel(defaults.getIcon("OptionPane.warningIcon"));
    gridBagLayout.setConstraints(warningIcon, gridBagConstraints);
    getContentPane().add(warningIcon);

    // Add message
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(12, 15, 0, 10);
    JLabel messageLabel = new JLabel(bundle.messageString("CrossJoinWarningDialog.Message.PerformedCrossJoin.txt"));
    gridBagLayout.setConstraints(messageLabel, gridBagConstraints);
    getContentPane().add(messageLabel);
    
    // Add button panel spanning the remaining columns
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the button panel spans to the end of
    // its row.
    gridBagConstraints.gridwidth = 0;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(5, 15, 0, 0);
    JPanel panel = new JPanel();
    JButton continueButton = new JButton(bundle.messageString("Standard.ButtonLabel.Continue.txt"));
    JButton cancelButton = new JButton(bundle.messageString("Standard.ButtonLabel.Cancel.txt"));
    continueButton.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        onContinue();
      }
    });
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        onCancel();
      }
    });
    panel.add(continueButton);
    panel.add(cancelButton);
    gridBagLayout.setConstraints(panel, gridBagConstraints);
    getContentPane().add(panel);
    
    // CheckBox
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 15, 0, 0);
    JCheckBox checkBox =
      new JCheckBox(bundle.messageString("Message.Dialog.DontShowWarningAgain.txt"));
    // Selecting the box turns warnings off for every dialog, and clearing it turns them on again.
    checkBox.addItemListener( new CheckBoxListener() );
    gridBagLayout.setConstraints(checkBox, gridBagConstraints);
    getContentPane().add(checkBox);  
    
  }
  
  
  //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  // ModelChangeListener
  //
  public void modelChangeCallback(ModelChangeEvent event) {
    // Any structure change will reset the warning
    if( event.isStructureChange()) {
      // Any structure change in the query turns the shared warning back on, so "don't show again"
      // holds only until the query's structure next changes.
      setWarningState(true);
    }  
  }
  
//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

  class CheckBoxListener
    implements ItemListener {

    public void itemStateChanged (ItemEvent e) {
			// The flag is the inverse of the box: SELECTED means don't warn.
			if(e.getStateChange() == ItemEvent.SELECTED) 
        setWarningState(false);
      else
        setWarningState(true);
		}
  } 
    
} //CrossJoinWarningDialog
