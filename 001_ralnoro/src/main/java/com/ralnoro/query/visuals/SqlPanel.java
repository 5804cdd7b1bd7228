/*
 * Shows the SQL that the query generates in a text panel and lets the user edit it, apply it to
 * the query, or step back to earlier SQL. The constructor registers the panel as a property
 * listener on the query, and closing() must be called to remove it. refresh pulls SQL from the
 * query and records it as applied and good. onApply pushes the text back through setSQL and then
 * clears the dirty flag. The dirty flag and a two-step history of good SQL decide whether Apply
 * and Reset are enabled.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.Query;
import com.ralnoro.query.QueryUtils;
import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.ModelChangeEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

public class SqlPanel extends StandardView
{
  /**
   * Refresh modes: with AUTOMATIC, modelChangeCallback reloads the SQL while the panel is showing.
   */
  public static final int AUTOMATIC = 1;
  public static final int MANUAL = 2;
  /**
   * Only the one-argument constructor switches this to AUTOMATIC.
   */
  protected int m_refreshType = MANUAL;
  protected FilterNode m_finalWhereNode = null;
  protected FilterNode m_finalHavingNode = null;
  protected SqlTextPanelPlus m_textPanel;
  protected JButton m_editButton;
  protected JButton m_resetButton;
  protected JButton m_applyButton;
  protected boolean m_bhaveUnappliedSql = false;
  protected boolean m_bModelRefreshedToScreen = false;
  protected String m_previousGoodSQL;
  protected String m_previousPreviousGoodSQL = null;
  /**
   * The text last loaded or applied, which edits are compared against to decide whether they are
   * unapplied.
   */
  protected String m_previouslyAppliedSQL;
  
  static QueryResource bundle;
  
  public SqlPanel(Query query)
  {
    // _layoutWidgets hides the buttons, so only this constructor shows them; the three-argument
    // form stays read-only.
    this(query, null, null);
    m_editButton.setVisible(true);
    m_resetButton.setVisible(true);
    m_applyButton.setVisible(true);
    m_refreshType = AUTOMATIC;
  }
  
  public SqlPanel(Query query, FilterNode finalWhereNode, FilterNode finalHavingNode)
  {
    super(query);
    m_finalWhereNode = finalWhereNode;
    m_finalHavingNode = finalHavingNode;
    // Listening starts here and lasts until closing() is called.
    m_query.addPropertyListener(this, PCA_ALL);
    _createWidgets();
    
    _layoutWidgets();
    // SQL is only loaded when the query can produce results; otherwise the text panel starts
    // empty.
    if (query.canResultsBeGotten()) {
      refresh();
    }
  }
  
  public void closing()
  {
    m_query.removePropertyListener(this);
  }
  
  protected void _createWidgets()
  {
    m_textPanel = new SqlTextPanelPlus(2);
    m_textPanel.setQuery(m_query);
    
    // The Edit button opens the expression builder instead of the panel's own button; 1024 is the
    // value of SQLHELPER_RAW_SQL_CONTENTS.
    m_textPanel.clearBehavior(SqlTextHelperConstants.PANEL_EXPBUILDER_BUTTON);
    m_textPanel.setBehavior(1024);
    
    m_editButton = new JButton(bundle.getString("Common.Edit....txt"));
    m_editButton.setToolTipText(bundle.getString("SqlPanel.EditToolTip.txt"));
    
    m_applyButton = new JButton(bundle.getString("Common.Apply.txt"));
    m_applyButton.setToolTipText(bundle.getString("SqlPanel.ApplyToolTip.txt"));
    
    m_resetButton = new JButton(bundle.getString("Common.Reset.txt"));
    m_resetButton.setToolTipText(bundle.getString("SqlPanel.ResetToolTip.txt"));
  }
  
  protected void _layoutWidgets()
  {
    GridBagLayout gridBagLayout = new GridBagLayout();
    
    setLayout(gridBagLayout);
    GridBagConstraints gridbagcons = new GridBagConstraints();
    
    gridbagcons.gridx = 0;
    gridbagcons.gridy = 0;
    gridbagcons.weightx = 1.0D;
    gridbagcons.weighty = 1.0D;
    // 0 is GridBagConstraints.REMAINDER, anchor 18 is NORTHWEST and fill 1 is BOTH, so the text
    // panel takes all spare space.
    gridbagcons.gridheight = 0;
    gridbagcons.anchor = 18;
    gridbagcons.fill = 1;
    gridbagcons.insets = new Insets(12, 12, 12, 12);
    gridBagLayout.setConstraints(m_textPanel, gridbagcons);
    add(m_textPanel);
    
    gridbagcons = new GridBagConstraints();
    gridbagcons.gridx = 1;
    gridbagcons.gridy = 0;
    // Anchor 12 is NORTHEAST and fill 2 is HORIZONTAL, so each button stacks in column 1 with a
    // common width.
    gridbagcons.anchor = 12;
    gridbagcons.fill = 2;
    gridbagcons.insets = new Insets(12, 8, 0, 12);
    gridBagLayout.setConstraints(m_editButton, gridbagcons);
    add(m_editButton);
    m_editButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        SqlPanel.this.onEdit();
      }
    });
    m_editButton.setVisible(false);
    
    gridbagcons = new GridBagConstraints();
    gridbagcons.gridx = 1;
    gridbagcons.gridy = 1;
    gridbagcons.anchor = 12;
    gridbagcons.fill = 2;
    gridbagcons.insets = new Insets(12, 8, 0, 12);
    gridBagLayout.setConstraints(m_applyButton, gridbagcons);
    add(m_applyButton);
    m_applyButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        SqlPanel.this.onApply();
      }
    });
    m_applyButton.setVisible(false);
    
    gridbagcons = new GridBagConstraints();
    gridbagcons.gridx = 1;
    gridbagcons.gridy = 2;
    gridbagcons.anchor = 12;
    gridbagcons.fill = 2;
    gridbagcons.insets = new Insets(12, 8, 8, 12);
    gridBagLayout.setConstraints(m_resetButton, gridbagcons);
    add(m_resetButton);
    m_resetButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        SqlPanel.this.onReset();
      }
    });
    // Reset starts disabled until _setState finds SQL to revert to.
    m_resetButton.setEnabled(false);
    m_resetButton.setVisible(false);
    
    // Typing in the helper fires HelperExpressionChanged, which HelperListener turns into the
    // dirty flag.
    m_textPanel.getHelper().addPropertyChangeListener(new HelperListener());
  }
  
  public void setVisible(boolean bVisible)
  {
    super.setVisible(bVisible);
    try
    {
      // Each time the panel is shown, it reloads the query's SQL and treats it as applied,
      // discarding any unapplied edits. Errors are swallowed so that _setState still runs.
      if (bVisible)
      {
        refresh();
        
        setPreviousGoodSQL(m_textPanel.getText());
        m_previouslyAppliedSQL = m_textPanel.getText();
        m_bhaveUnappliedSql = false;
      }
    }
    catch (Throwable localThrowable) {}
    _setState();
  }
  
  public void onEdit()
  {
    busyOn();
    m_textPanel.getHelper().showExpressionBuilder();
    // The builder's text is compared with the last applied SQL; an unchanged result leaves the
    // dirty flag as it was.
    String afterText = m_textPanel.getHelper().getText();
    if (m_previouslyAppliedSQL == null || !m_previouslyAppliedSQL.equals(afterText)) {
      setDirty(true);
    }
    busyOff();
  }
  
  public void setDirty(boolean dirty)
  {
    m_bhaveUnappliedSql = dirty;
    // Clearing the flag records the current text as applied, but adds it to the good history only
    // if the query can produce results.
    if (!dirty)
    {
      m_previouslyAppliedSQL = m_textPanel.getText();
      if (m_query.canResultsBeGotten()) {
        setPreviousGoodSQL(m_textPanel.getText());
      }
    }
    _setState();
  }
  
  // Keeps a two-step history of good SQL so Reset can step back one version.
  private void setPreviousGoodSQL(String sqlText)
  {
    // Trace: null then "A" gives good=A; "A" again changes nothing; "B" gives previous=A, good=B;
    // "C" gives previous=B, good=C.
    if (m_previousGoodSQL == null)
    {
      m_previousGoodSQL = sqlText;
    }
    else
    {
      if (m_previousGoodSQL.equals(sqlText)) {
        return;
      }
      if (m_previousPreviousGoodSQL == null) {
        m_previousPreviousGoodSQL = m_previousGoodSQL;
      } else if (!m_previousPreviousGoodSQL.equals(m_previousGoodSQL)) {
        m_previousPreviousGoodSQL = m_previousGoodSQL;
      }
      m_previousGoodSQL = sqlText;
    }
  }
  
  public void discardPendingChanges()
  {
    // Restores the last applied text, and setDirty(false) records it again.
    m_textPanel.getWidget().setText(m_previouslyAppliedSQL);
    setDirty(false);
  }
  
  private boolean hasPreviousGoodSQLToRevertTo()
  {
    if (m_previousGoodSQL == null) {
      return false;
    }
    if (m_previousPreviousGoodSQL == null) {
      return false;
    }
    // Both entries must exist and differ before there is a distinct earlier version.
    return !m_previousPreviousGoodSQL.equals(m_previousGoodSQL);
  }
  
  public void onApply()
  {
    String strSql = null;
    busyOn();
    try
    {
      strSql = m_textPanel.getText();
      m_query.setSQL(strSql);
    }
    catch (Exception e)
    {
      m_query.getMessageHandler().addInternalError(e);
    }
    if (m_query.isParsable()) {
      m_query.isValidSql();
    }
    MessageUtil.displayMessages(m_query.getMessageHandler());
    _setState();
    busyOff();
    firePropertyChanges();
    // This runs even after a failed setSQL, so the text becomes the applied text whether or not it
    // was accepted.
    setDirty(false);
  }
  
  public void onReset()
  {
    // If the text is the current good SQL, Reset swaps to the one before it. With previous=A and
    // good=B, the text becomes A, and the history becomes previous=B, good=A, so a second Reset
    // returns to B. Otherwise an unapplied edit is replaced by the current good SQL.
    if (m_textPanel.getText().equals(m_previousGoodSQL))
    {
      m_textPanel.setText(m_previousPreviousGoodSQL);
      setPreviousGoodSQL(m_previousPreviousGoodSQL);
    }
    else
    {
      m_textPanel.setText(m_previousGoodSQL);
      setPreviousGoodSQL(m_previousGoodSQL);
    }
    onApply();
    _setState();
  }
  
  public void refresh()
  {
    String strSql = null;
    try
    {
      // The final where and having nodes are passed to getSql, so the shown SQL can differ from
      // the query's own filters.
      strSql = m_query.getSql(m_finalWhereNode, m_finalHavingNode);
      m_textPanel.setText(QueryUtils.formatSql(strSql, m_query.getDataSource()));
      
      setPreviousGoodSQL(m_textPanel.getText());
      m_previouslyAppliedSQL = m_textPanel.getText();
      m_bhaveUnappliedSql = false;
    }
    catch (Exception e)
    {
      // A non-null strSql means getSql succeeded and formatting failed, so the raw SQL is shown
      // under the error. The history and applied text are left as they were.
      if (strSql != null) {
        m_textPanel.setText(new StringBuffer().append(e.getMessage()).append("\n\n").append(strSql).toString());
      } else {
        m_textPanel.setText(e.getMessage());
      }
    }
    MessageUtil.displayMessagesLater(m_query.getMessageHandler());
    
    m_bModelRefreshedToScreen = true;
  }
  
  /**
   * Replaces the text without touching the history, the applied text or the dirty flag.
   */
  public void refresh(String strSql)
  {
    m_textPanel.setText(strSql);
    _setState();
  }
  
  public void modelChangeCallback(ModelChangeEvent event)
  {
    // Structure changes that touch only the PCT_SELECTED type leave the SQL unchanged and are
    // ignored.
    if ((event.isStructureChange()) && (event.didOnlyThisStructureTypeChange(PCT_SELECTED))) {
      return;
    }
    m_bModelRefreshedToScreen = false;
    if ((m_refreshType == AUTOMATIC) && (isShowing())) {
      refresh();
    }
    _setState();
  }
  
  protected void _setState()
  {
    if (m_previousGoodSQL != null) {
      // Reset is enabled when the text differs from the good SQL or when a distinct earlier
      // version exists. The state is left unchanged until some good SQL has been recorded.
      m_resetButton.setEnabled((!m_previousGoodSQL.equals(m_textPanel.getText())) || (hasPreviousGoodSQLToRevertTo()));
    }
    m_applyButton.setEnabled(hasPendingChanges());
    
    repaint();
  }
  
  
  public boolean hasPendingChanges()
  {
    return m_bhaveUnappliedSql;
  }
  
  public SqlTextPanel getTextPanel()
  {
    return m_textPanel;
  }
  
  public class HelperListener
    implements PropertyChangeListener
  {
    public HelperListener() {}
    
    public void propertyChange(PropertyChangeEvent e)
    {
      if (e.getPropertyName().equals("HelperExpressionChanged"))
      {
        String t = m_textPanel.getText();
        // Only a change away from the applied text sets the flag; typing back to the applied SQL
        // does not clear it.
        if (!t.equals(m_previouslyAppliedSQL))
        {
          setDirty(true);
          SqlPanel.this._setState();
        }
      }
    }
  }
  
  static
  {
    // The bundle is loaded at class initialization, before any constructor's _createWidgets reads
    // its labels.
    bundle = new QueryResource(SqlPanel.class);
  }
}
