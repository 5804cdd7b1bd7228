/*
 * Builds a three-tab panel (functions, columns, distinct values) that drives a SqlTextHelper: each
 * tab pairs a picker panel with a bar holding its Insert button, and the function tab also has a
 * Wrap button. Button clicks and named property-change events from the pickers both lead to the
 * same add or wrap methods. Those methods hand the chosen item to one of the helper's
 * popMenuCallback methods, then return focus to the helper's widget. The constructor builds the
 * tabs and then registers the listeners. removeAllListeners undoes that registration and clears
 * the fields, so the panel is unusable afterwards. The Wrap button's enabled state is kept here
 * from both the function selection and the helper's text selection.
 */
package com.ralnoro.query.visuals;

import javax.swing.JPanel;

class ExpressionEditTabPanel extends javax.swing.JPanel implements java.beans.PropertyChangeListener 
{
  protected javax.swing.JTabbedPane tabber;
  protected JPanel functionTab;
  protected JPanel referenceTab;
  protected JPanel distinctTab;
  protected javax.swing.JButton addFunction;
  protected javax.swing.JButton wrapWithFunction;
  protected javax.swing.JButton addReference;
  protected javax.swing.JButton addValue;
  protected SqlTextHelper m_helper;
  protected ExpressionEditDistinctValsPanel m_distinctValuesPanel;
  protected ExpressionEditReferencesPanel m_referencesPanel;
  protected ExpressionEditFunctionsPanel m_functionPanelSimple;
  protected ButtonBar functionButtonPanel;
  protected ButtonBar buttonPanel2;
  protected ButtonBar buttonPanel3;
  protected SymAction aList ;

  static protected QueryResource bundle = new QueryResource(ExpressionEditTabPanel.class);

  ExpressionEditTabPanel(com.ralnoro.query.visuals.SqlTextHelper helper) {
    super();

    m_helper = helper;

    tabber = new javax.swing.JTabbedPane();
    setLayout(new java.awt.BorderLayout());
    add("Center", tabber);
    // These insets are shared by all three button bars.
    java.awt.Insets in = new java.awt.Insets(5,2,0,15);

    // This vector is reused for each bar: it is cleared, then filled with the same leading Integer
    // followed by that bar's buttons.
    java.util.Vector buttons = new java.util.Vector();
    addFunction = new javax.swing.JButton(bundle.getString("Common.Insert.txt"));
    // Every button starts disabled; the picker panels enable their own Insert buttons, while Wrap
    // is enabled only by propertyChange below.
    addFunction.setEnabled(false);
    wrapWithFunction = new javax.swing.JButton(bundle.getString("Common.Wrap.txt"));
    wrapWithFunction.setEnabled(false);
    buttons.addElement(new Integer(18));
    buttons.addElement(addFunction);
    buttons.addElement(wrapWithFunction);
    functionButtonPanel = new com.ralnoro.query.visuals.ButtonBar(3,buttons,in,false);
    
    buttons.removeAllElements();
    addReference = new javax.swing.JButton(bundle.getString("Common.Insert.txt"));
    addReference.setEnabled(false);
    buttons.addElement(new Integer(18));
    buttons.addElement(addReference);
    buttonPanel2 = new com.ralnoro.query.visuals.ButtonBar(3,buttons,in,false);
    
    buttons.removeAllElements();
    addValue = new javax.swing.JButton(bundle.getString("Common.Insert.txt"));
    addValue.setEnabled(false);
    buttons.addElement(new Integer(18));
    buttons.addElement(addValue);
    buttonPanel3 = new com.ralnoro.query.visuals.ButtonBar(3,buttons,in,false);
    
    // add the functions tab - a selectable list and buttons to insert or wrap with the function in the editor.
    //
    functionTab = new JPanel();
    functionTab.setLayout(new java.awt.BorderLayout());
    // Only addFunction is handed to the function panel, so that panel never toggles the Wrap
    // button.
    java.util.Vector activateComponents = new java.util.Vector();
    activateComponents.addElement(addFunction);
    m_functionPanelSimple = new ExpressionEditFunctionsPanel(helper,activateComponents);
    functionTab.add("Center",m_functionPanelSimple);
    functionTab.add("East",functionButtonPanel);
    functionTab.validate();
    tabber.addTab(bundle.getString("ExpressionEditTabPanel.functionsLabel.txt"),functionTab);

    // add the references tab.
    //
    referenceTab = new JPanel();
    referenceTab.setLayout(new java.awt.BorderLayout());
    // The references panel takes addReference as its action trigger. It enables the button while a
    // column is selected and disables it otherwise.
    m_referencesPanel = new ExpressionEditReferencesPanel(helper, addReference);
    // Added without a position, so BorderLayout places it in the center.
    referenceTab.add(m_referencesPanel);
    referenceTab.add("East",buttonPanel2);
    referenceTab.validate();
    tabber.addTab(bundle.getString("ExpressionEditTabPanel.columnsLabel.txt"),referenceTab);

    // add the values tab
    //
    distinctTab = new JPanel();
    distinctTab.setLayout(new java.awt.BorderLayout());
    m_distinctValuesPanel = new ExpressionEditDistinctValsPanel(helper, addValue);
    distinctTab.add(m_distinctValuesPanel);
    distinctTab.add("East",buttonPanel3);
    distinctTab.validate();
    tabber.addTab(bundle.getString("ExpressionEditTabPanel.distinctValuesLabel.txt"),distinctTab);

    tabber.validate(); // revalidate me

    // add listeners.
    //
    addAllListeners();

    // handle the initially selected tab.
    //
    tabSelected(tabber.getSelectedComponent());
  }

  /**
   * A double-click on a column in the references panel fires "newColumn", which reaches
   * addReference through propertyChange.
   */
  public void addAllListeners() {
    tabber.addPropertyChangeListener(this);
    m_helper.addPropertyChangeListener(this);
    m_distinctValuesPanel.addPropertyChangeListener(this);
    m_referencesPanel.addPropertyChangeListener(this);
    m_functionPanelSimple.addPropertyChangeListener(this);
    
    // Action listeners for the add buttons.
    aList = new SymAction();
    addFunction.addActionListener(aList);
    wrapWithFunction.addActionListener(aList);
    addReference.addActionListener(aList);
    addValue.addActionListener(aList);
  }

  /**
   * Detaches this panel first, then has each child remove its own listeners, then nulls the
   * fields. Because tabber is null afterwards, a second call, or any call that relies on these
   * fields, throws a NullPointerException.
   */
  public void removeAllListeners() {
    tabber.removePropertyChangeListener(this);
    m_helper.removePropertyChangeListener(this);
    m_distinctValuesPanel.removePropertyChangeListener(this);
    m_referencesPanel.removePropertyChangeListener(this);
    m_functionPanelSimple.removePropertyChangeListener(this);
   
    m_distinctValuesPanel.removeAllListeners();
    m_referencesPanel.removeAllListeners();
    m_functionPanelSimple.removeAllListeners();
  
    if ( aList != null ) {
      addFunction.removeActionListener(aList);
      wrapWithFunction.removeActionListener(aList);
      addReference.removeActionListener(aList);
      addValue.removeActionListener(aList);
      aList = null;
    }
    
    removeAll();
    functionTab.removeAll();
    referenceTab.removeAll();
    distinctTab.removeAll();
    functionTab=null;
    referenceTab=null;
    distinctTab=null;
    
    functionButtonPanel.removeAllListeners();
    buttonPanel2.removeAllListeners();
    buttonPanel3.removeAllListeners();
    
    m_distinctValuesPanel=null;
    m_referencesPanel=null;
    m_functionPanelSimple=null;
    tabber=null;
    
    addFunction=null;
    wrapWithFunction=null;
    addReference=null;
    addValue=null;
    m_helper=null;
  }


  // handle property change notifications
  //
  public void propertyChange(java.beans.PropertyChangeEvent p) {
    // The helper's token-change notices need no response here.
    if ( p.getPropertyName().equals("NewCurrentToken") ) {
      // ignore this.
    }
    else if ( p.getPropertyName().equals( "newItem" ) ) {
      addValue();
    }
    else if ( p.getPropertyName().equals( "newFunction" ) ) {
      addFunction();
    }
    else if ( p.getPropertyName().equals( "newColumn" ) ) {
      addReference();
    }
    else if ( p.getPropertyName().equals( "functionSelectionChanged" ) ) {
      // Wrap is enabled only if a function is selected, the helper has selected text, and the
      // function takes at least one parameter. For example, a function whose getMaxParms is 0
      // leaves Wrap disabled even when text is selected.
      if ( m_functionPanelSimple.getSelectedFunction() != null 
           && 
           m_helper.getSelectedText().length() > 0 ) 
      {
        // make sure the function has at least one parameter, so it can be wrapped.
        if ( m_functionPanelSimple.getSelectedFunction().getMaxParms() > 0 ) {
          wrapWithFunction.setEnabled(true);
        }
        else {
          wrapWithFunction.setEnabled(false);
        }
      }
      else {
        wrapWithFunction.setEnabled(false);
      }
    }
    else if ( p.getPropertyName().equals( "selectionChanged" ) ) {
      // The event's new value is taken as the selected text. If it is null, the text is read from
      // the helper. This branch checks only that some function is selected, not its parameter
      // count.
      String cursel = (String)p.getNewValue();
      if ( cursel == null ) {
        cursel = m_helper.getSelectedText();
      }
      if ( cursel != null && cursel.length() > 0 ) {
        if ( m_functionPanelSimple.getSelectedFunction() != null ) {
          wrapWithFunction.setEnabled(true);
        }
        else {
          wrapWithFunction.setEnabled(false);
        }
      }
      else {
        wrapWithFunction.setEnabled(false);
      }
    }
  }
  
  public void tabSelected(java.awt.Component newTab) {
  }
  
  /**
   * Does nothing if no function is selected; otherwise the helper inserts the function and focus
   * returns to the editor.
   */
  public void addFunction() {
    if ( m_functionPanelSimple.getSelectedFunction() != null ) {
      m_helper.popMenuCallbackFunction(m_functionPanelSimple.getSelectedFunction());
      m_helper.getWidget().requestFocus(); // set the focus back to the helper.
    }
  }
  
  /**
   Wraps the current selection with the selected function.
   */
  public void wrapWithFunction() {
    // Asks the helper to wrap its current selection with the selected function.
    if ( m_functionPanelSimple.getSelectedFunction() != null ) {
      m_helper.popMenuCallbackWrapWithFunction(m_functionPanelSimple.getSelectedFunction());
      m_helper.getWidget().requestFocus(); // set the focus back to the helper.
    }
  }
  
  public  void addReference() {
    if ( m_referencesPanel.getSelectedColumn() != null ) {
    // this is a little flaky, since it emulates the popMenu functionality.
      m_helper.popMenuCallbackOtherColumn("",m_referencesPanel.getSelectedColumn());
      m_helper.getWidget().requestFocus(); // set the focus back to the helper.
    }
  }
   
  /**
    Add the value to the expression editor at the selected token.
    */
  public void addValue() {
    // tell the sqlTextHelper to add it at the current selection.
    com.ralnoro.query.models.ConstantExpression constExp = new com.ralnoro.query.models.ConstantExpression(m_distinctValuesPanel.getCurrentValue(), m_distinctValuesPanel.getCurrentColumn().getDataType(),false);
    m_helper.popMenuCallbackAddValue(constExp);
    m_helper.getWidget().requestFocus(); // set the focus back to the helper.
  }

  /**
   * Closing a window that has this adapter ends the whole JVM through System.exit.
   */
  static protected final class AppCloser
    extends java.awt.event.WindowAdapter
  {
	  public void windowClosing(java.awt.event.WindowEvent e)
	  {
		  System.exit(0);
	  }
  }

  /**
   * Sends each button click to the same method that the matching picker event reaches, so clicking
   * Insert and double-clicking in a picker do the same thing.
   */
  class SymAction implements java.awt.event.ActionListener
  {
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
      Object object = event.getSource();
      if (object == tabber) {
        tabSelected(tabber.getSelectedComponent());
      }
      else if (object == addFunction) {
        addFunction();
      }
      else if (object == addReference) {
        addReference();
      }
      else if (object == addValue) {
        addValue();
      }
      else if (object == wrapWithFunction) {
        wrapWithFunction();
      }
    }
  }

}
