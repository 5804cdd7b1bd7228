/*
 * Static helpers for Swing and AWT windows: data type icons, the application icon on Swing's
 * shared owner frame, busy cursors, dotted focus rectangles, centring and sizing of windows,
 * lowered bevel borders for panels, scroll panes and combo boxes, and recursive enabling. The only
 * shared state is the resource bundle and the icons cached from it in static fields on first use.
 * Parent lookups climb getParent from a component until they reach a Frame or Window.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.QueryConfiguration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.BevelBorder;

/**
 * Various static drawing utility methods.
 */
public abstract class WindowUtil{

  /**
   * All five are loaded together on the first getDataTypeIcon call, and a null char icon marks
   * that loading has not happened yet.
   */
  protected static ImageIcon  m_typeCharIcon       = null;
  protected static ImageIcon  m_typeNumIcon        = null;
  protected static ImageIcon  m_typeDateIcon       = null;
  protected static ImageIcon  m_typeTimeIcon       = null;
  protected static ImageIcon  m_typeTimeStampIcon  = null;

  protected static QueryResource bundle = new QueryResource(WindowUtil.class);

  /**
   * Maps a type code to its icon: 4 gives char, 2 gives numeric, 16 gives date, 32 gives time and
   * 64 gives timestamp; any other code returns null.
   */
  public static ImageIcon getDataTypeIcon(int type){
    ImageIcon returnValue = null;
    if (m_typeCharIcon == null) {
      m_typeCharIcon = ImageHandler.getImageIcon(bundle, "typeCharIcon");
      m_typeNumIcon = ImageHandler.getImageIcon(bundle, "typeNumIcon");
      m_typeDateIcon = ImageHandler.getImageIcon(bundle, "typeDateIcon");
      m_typeTimeIcon = ImageHandler.getImageIcon(bundle, "typeTimeIcon");
      m_typeTimeStampIcon = ImageHandler.getImageIcon(bundle, "typeTimeStampIcon");
    }
    if(type == 4){
      returnValue = m_typeCharIcon;
    } else if(type == 2){
      returnValue = m_typeNumIcon;
    } else if(type == 64){
      returnValue = m_typeTimeStampIcon;
    } else if(type == 32){
      returnValue = m_typeTimeIcon;
    } else if(type == 16){
      returnValue = m_typeDateIcon;
    }
    return returnValue;
  }

  /**
   * A configuration switch, false by default, turns this off.
   */
  public static void fixupDialogIcons() {
    if (QueryConfiguration.getConfigurationBoolean("Visual.DisableDialogIconSetting.notrans",false) == true)
      return;

    ImageIcon qIcon = ImageHandler.getImageIcon(bundle, "qIcon");
    // a parentless dialog exposes the shared hidden owner frame
    JDialog parentLess = new JDialog();
    // Dialogs created without an owner share this frame, so they take the icon set on it.
    Frame sharedHiddenParentFrame = (Frame) parentLess.getParent();
    sharedHiddenParentFrame.setIconImage(qIcon.getImage());
 }

 /*
  * Draws a dotted focus rectangle in XOR mode.
  */
  public static final void drawFocusRect(Graphics g, int x, int y, int width, int height) {
    // Delegates with XOR on, so drawing the same rectangle twice removes it.
    drawFocusRect(g, x, y, width, height, true);
  }

  /**
   * The component must sit inside a Frame, because the cursor is set on the Frame that
   * getParentFrame finds.
   */
  public static final void busyOn(Component awtComponent) {
    getParentFrame(awtComponent).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static final void busyOff(Component awtComponent) {
    getParentFrame(awtComponent).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Sets the cursor on the top-level ancestor, which can be a dialog as well as a frame; the
   * component must already be added to one. JComponent arguments resolve to this overload rather
   * than the Component one.
   */
  public static final void busyOn(JComponent c) {
     c.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static final void busyOff(JComponent c) {
    c.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  public static final void busyOn(JDialog c) {
    c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static final void busyOff(JDialog c) {
    c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  public static final void busyOn(Frame c) {
    c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static final void busyOff(Frame c) {
    c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * An interrupt ends the sleep early, and the exception is ignored.
   */
  public static final void sleep(int ms) {

    try {

       // call sleep on this thread

       Thread.currentThread().sleep(ms);
     }

    catch(InterruptedException e) {}

  }

  /*
   * Draws a dotted focus rectangle, optionally in XOR mode.
   */
  public static final void drawFocusRect(Graphics g, int x, int y, int width, int height, boolean useXOR) {
    // Every second pixel along each edge is drawn as a one-pixel line, which gives the dotted
    // look; for width 5 the top and bottom get dots at x, x+2 and x+4.
    g.setColor(Color.black);
    if (useXOR)
      //white is the BackGround color.  You may need to change if custom colors are chosen.
      g.setXORMode(Color.white);
    for (int i=0; i<width; i+=2) {
      g.drawLine(x+i, y, x+i, y);
      g.drawLine(x+i, y+height-1, x+i, y+height-1);
    }
    for (int i=0; i<height; i+=2) {
      g.drawLine(x, y+i, x, y+i);
      g.drawLine(x+width-1, y+i, x+width-1, y+i);
    }
    // Restores normal painting so that later drawing on the same Graphics is not XORed.
    if (useXOR)
      g.setPaintMode();
  }

  /** <p>Centers the passed in window.</p>
    * @param window Window to be centered.
    */
  public static void center(Window window) {
    final Dimension size = window.getSize();
    final Dimension screenSize = window.getToolkit().getScreenSize();
    // Example: a 400x300 window on a 1920x1080 screen is placed at (760, 390).
    window.setLocation((screenSize.width/2)-(size.width/2),(screenSize.height/2)-(size.height/2));
  }

  /** <p>Centers the passed in window over the passed in component.</p>
    * <p>It assumes that both <code>window</code> and <code>component</code>
    * are rendered, so it can compute the center of the component.</p>
    * @param window Window to be centered.
    * @param component Component to center over.
    */
  public static void centerOver(Window window, Component component) {
    Point location = component.getLocationOnScreen();
    Dimension componentSize = component.getSize();
    location.x += componentSize.width/2;
    location.y += componentSize.height/2;
    Dimension size = window.getSize();
    int x = location.x - size.width/2;
    int y = location.y - size.height/2;
    Dimension screenSize = window.getToolkit().getScreenSize();
    // An edge that runs past the screen is pulled back only if the shifted position stays
    // positive; example: screen width 1920, window width 400 at x 1700 ends at 2100, 180 over, so
    // x becomes 1520.
    if ((x+size.width) > screenSize.width) {
      int amountOver = (x+size.width)-screenSize.width;
      if ((amountOver > 0) && ((x-amountOver) > 0))
        x -= amountOver;
    }
    if ((y+size.height) > screenSize.height) {
      int amountOver = (y+size.height)-screenSize.height;
      if ((amountOver > 0) && ((y-amountOver) > 0))
        y -= amountOver;
    }
    // Negative coordinates are clamped to 0 so that the top-left corner stays on screen.
    if (x < 0)
      x = 0;
    if (y < 0)
      y = 0;
    window.setLocation(x,y);
  }

  /** <p>Centers the passed in window over the window containing the passed in component.</p>
    * <p>This is a convenience method.</p>
    * @param window Window to be centered.
    * @param container Component whose window to center over.
    * @see #centerOver(Window,Component)
    */
  public static void centerOverWindow(Window window, Component container) {
    // Climbs to the enclosing Window; if the component is in no window, the window is left where
    // it is.
    while ((container != null) && (!(container instanceof Window)))
      container = container.getParent();
    if (container != null)
      centerOver(window,container);
  }

  /**
   * Returns the nearest Frame at or above comp, comp included, or null if there is none; setting
   * parent to null ends the loop once a Frame is found.
   */
  public static Frame getParentFrame(Component comp){
    Frame parentFrame = null;
    Component parent = comp;
    while (parent != null) {
      if (parent instanceof Frame) {
        parentFrame = (Frame)parent;
        parent = null;
      } else {
        parent = parent.getParent();
      }
    }
    return parentFrame;
  }
  /**
   * Same walk for any Window, so a dialog above comp is returned before any frame further up.
   */
  public static Window getParentWindow(Component comp){
    Window parentWindow = null;
    Component parent = comp;
    while (parent != null) {
      if (parent instanceof Window) {
        parentWindow = (Window)parent;
        parent = null;
      } else {
        parent = parent.getParent();
      }
    }
    return parentWindow;
  }

    /**
     * The panel, scroll pane and combo box helpers all use the same lowered bevel built from the
     * system control colours.
     */
    public static void fixupJPanel(JPanel p){
      p.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
      SystemColor.controlLtHighlight,
      SystemColor.controlHighlight,
      SystemColor.controlDkShadow,
      SystemColor.controlShadow));
    }

    public static void fixupJScrollPane(JScrollPane p) {
      p.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
      SystemColor.controlLtHighlight,
      SystemColor.controlHighlight,
      SystemColor.controlDkShadow,
      SystemColor.controlShadow));
    }

    public static void fixupJComboBox(JComboBox c){
      c.setBackground(SystemColor.window);
      // Swaps in a renderer that colours the list from system text and highlight colours.
      c.setRenderer(new BetterComboRenderer());
      c.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
      SystemColor.controlLtHighlight,
      SystemColor.controlHighlight,
      SystemColor.controlDkShadow,
      SystemColor.controlShadow));
      
    }

    /**
     * Static class used by fixupJComboBox.
     *
     */

    static class BetterComboRenderer extends JLabel implements ListCellRenderer {
      /**
       * Opaque so that the background set per cell is painted, with a one-pixel empty border as
       * padding.
       */
      public BetterComboRenderer() {
        super();
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
      }

      public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus)
      {
        // A null value leaves the text of the previous cell, since this single label is returned
        // for every cell.
        if(value != null) {
          setText(value.toString());
        }
        setBackground(isSelected ? SystemColor.textHighlight : SystemColor.window);
        setForeground(isSelected ? SystemColor.textHighlightText : SystemColor.textText);
        return this;
      }
    }

    /**
     * Adjust dimension of passed in x to fit on the screen if it is
     * too large. Return new dimension.
     */
    public static Dimension getBestWindowSize(Dimension x) {
      // If either side is too large, both sides are replaced by the screen size; example: 800x2000
      // on a 1920x1080 screen becomes 1920x1080. The result is a new Dimension, and x is left
      // unchanged.
      Toolkit tkt = Toolkit.getDefaultToolkit();
      Dimension realSize = tkt.getScreenSize();
      Dimension retDim = new Dimension(x);
      if (x.height > realSize.height || x.width > realSize.width) {
        retDim.height = realSize.height;
        retDim.width = realSize.width;
      }
      return retDim;
    }

    /**
     * Sets the state on comp and then recursively on every child from getComponents, so nested
     * panels are covered at any depth.
     */
    public static void setDeepEnabled(Component comp, boolean state) {
        comp.setEnabled(state);
        if(comp instanceof Container) {
            Container container = (Container)comp;
            Component[] compArray = container.getComponents();
            for(int index = 0; index < compArray.length; index++) {
               setDeepEnabled(compArray[index],state);
            }
        }
    }

}
