package com.ralnoro.query.wa;

/**
 * Panel with SQL Text field.
 * Overrides the SqlTextPanel to add a button to invoke the ExpressionBuilder
 */
class SqlTextPanelPlus extends SqlTextPanel
{
    public SqlTextPanelPlus()
    {
        super();
    }

    /**
     * Ctor.
     */
    public SqlTextPanelPlus( int nBehavior )
    {
        super(nBehavior);
    }

    /**
     * Initialize the helper class for this panel.
     */
    public void attachHelper()
    {
        // Replaces the helper built by the base class, so the field gets the expression-builder
        // variant of the SQL text helper.
        myfield = new WASqlTextHelperPlus(mywidget);
    }

   /**
    *  Set the enabled state of all widgets in this panel, including the expression builder button 
    */
    public void setEnabled(boolean bValue)
    {
        super.setEnabled(bValue);
        // The expression builder button is not covered by the base call, so it is enabled and
        // disabled here to stay in step.
        bExpBuild.setEnabled(bValue);
    }

    /**
     * Set behavior flags dealing with special setup for this dialog
     */
    public void setBehavior(int nBehaviorFlags)
    {
        super.setBehavior(nBehaviorFlags);

        // 0x10 requests the expression builder button
        if( (nBehaviorFlags & 0x10) != 0 )
        {
            // Shown only when the flag is set; once shown it is not hidden again by a later call
            // without the flag.
            bExpBuild.setVisible(true);
            // Re-lays out the panel so the newly visible button gets space.
            validate();
        }
    }
}
