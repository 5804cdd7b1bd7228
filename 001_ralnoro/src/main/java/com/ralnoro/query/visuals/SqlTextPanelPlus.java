/*
 * Panel variant that installs a SqlTextHelperPlus. It shows the expression builder button when
 * flag 16 (bit 0x10) is set, and enables or disables that button together with the text.
 */
package com.ralnoro.query.visuals;

  //  for use as an internal ONLY...
  
class SqlTextPanelPlus extends SqlTextPanel
{
   public SqlTextPanelPlus()
   {
      super();
   }
   
   
   public SqlTextPanelPlus(int widgetType)
   {
      super(widgetType);
   }
   
   
   public void attachHelper()
   {
      myfield = new SqlTextHelperPlus( mywidget );
   }
   
   
   public void setEnabled(boolean val)
   {
      super.setEnabled(val);
      bExpBuild.setEnabled(val);
   }

   
   public void setBehavior(int flags)   
   {
      super.setBehavior(flags);
      // expression builder behavior shows the button
      if ((flags & 0x10) != 0)
      {
         bExpBuild.setVisible(true);
         // Relays out the panel so the newly visible button gets space.
         validate();
      }
   }
      
}
