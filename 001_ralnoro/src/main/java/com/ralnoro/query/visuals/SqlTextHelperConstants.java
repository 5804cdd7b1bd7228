/*
 * Bit values for text helper and panel behavior, such as those SqlPanel passes to setBehavior and
 * clearBehavior. The values 1 through 2048 are distinct powers of two, so they can be combined
 * with OR.
 */
package com.ralnoro.query.visuals;

public abstract interface SqlTextHelperConstants
{
  public static final int SQLHELPER_NO_POPMENU = 1;
  public static final int SQLHELPER_NO_DOUBLECLICK_AUTOSEL = 2;
  public static final int SQLHELPER_VIEW_DISPLAY = 4;
  public static final int SQLHELPER_VIEW_SQL = 8;
  public static final int PANEL_EXPBUILDER_BUTTON = 16;
  public static final int PANEL_SHOW_PARM_TYPE = 32;
  public static final int PANEL_SHOW_PARM_DESCRIPTION = 64;
  public static final int PANEL_HOVER_PARM_DESCRIPTION = 128;
  public static final int SQLHELPER_AUTOPARSE_CONTENTS = 512;
  public static final int SQLHELPER_RAW_SQL_CONTENTS = 1024;
  public static final int SQLHELPER_DISPLAY_AS_ALIAS = 2048;
  /**
   * These reuse 1 and 2 as a separate choice between field and area, and SQLHELPER_HISTORY_SIZE is
   * a count, so none of these three is combined with the flags.
   */
  public static final int SQL_TEXT_FIELD = 1;
  public static final int SQL_TEXT_AREA = 2;
  public static final int SQLHELPER_HISTORY_SIZE = 12;
}
