/*
 * Builds Swing menu bars, menus and toolbars from a resource bundle. A list key's raw value is
 * split on whitespace into item keys. Each item key is mapped, optionally through an "Action"
 * redirect key, to a label string, and that label is looked up in a caller-supplied table of
 * Action objects. An item with no matching action is reported through MessageHandler and left out,
 * and building carries on. A "-" token adds a separator in menus or a fixed gap in toolbars.
 */
package com.ralnoro.query.visuals;

import com.ralnoro.query.models.MessageHandler;

import java.awt.Component;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

public class MenuUtil {
    public static final String imageSuffix = "Image";
    public static final String labelSuffix = ".Label.txt";
    public static final String mneumonicSuffix = ".Accelerator.txt"; // a resource like ".Mnemonic.txt" would fit better
    public static final String actionSuffix = "Action";
    public static final String shortcutSuffix = "Shortcut";
    public static final String tipSuffix = ".Tooltip.txt";
    public static final String toolTypeSuffix = "Type";

    // Construct the menubar out of resources
    public static JMenuBar createMenubar(QueryResource resources, String key, Hashtable menuItems, Hashtable actionList) {
        JMenuBar menuBar = new JMenuBar();
        menuBar.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        // The list key must be present: a missing key gives null, and tokenize hands that straight
        // to StringTokenizer. A value such as "file edit" builds two menus, in that order.
        String[] menuKeys = tokenize(getResourceString(resources, key));
        for (int index = 0; index < menuKeys.length; index++) {
            JMenu menu = createMenu(resources, menuKeys[index], menuItems, actionList);
            if (menu!=null) {
                menuBar.add(menu);
            }
        } 
        return menuBar;
    }

    // Construct the menu out of resources
    public static JMenu createMenu(QueryResource resources, String key, Hashtable menuItems, Hashtable actionList) {
        String [] itemKeys = tokenize(getResourceString(resources, key));
        JMenu menu = new JMenu(getResourceString(resources, key + labelSuffix));
        menu.setAlignmentX(Component.LEFT_ALIGNMENT);
        String mneumonic = getResourceString(resources, key + mneumonicSuffix);
        // The mnemonic is optional, and only the first character of its resource value is used.
        if (mneumonic!=null) {
            menu.setMnemonic(mneumonic.charAt(0));
        }
        Action a;
        String name;
    
        for (int index = 0; index < itemKeys.length; index++) {
            if (itemKeys[index].equals("-")) {
                //Add a separator between menu "cells"
                menu.addSeparator();
            } else {
                // check to see if action is redefined, if not use itemKeys
                String astr = getResourceString(resources, itemKeys[index] + actionSuffix);
                // An item key such as "open" is first looked up as "openAction"; if that exists,
                // its value replaces the key, so several items can share one action's label.
                if (astr == null) {
                    astr = itemKeys[index];
                }
                name = getResourceString(resources, astr + labelSuffix);
                // Actions are keyed by label text, not by item key, so actionList must be filled
                // with the same label strings this bundle yields. For example, "open" goes to
                // "open.Label.txt", then to its label, then to actionList.get of that label.
                a = (Action)actionList.get(name);

                if (a!=null) {
                    menu.add(a);
                } else {
                    MessageHandler.addStaticError("Action not found for " + itemKeys[index]);
                }
            }
        }
        return menu;
}

    // Construct the toolbar out of action resources
    public static JToolBar createToolbar(QueryResource resources, String key, Hashtable actionList) {

        JToolBar toolbar = new JToolBar();
	toolbar.setFloatable(false);
        toolbar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1,12,1,12),
							     BorderFactory.createBevelBorder(BevelBorder.LOWERED)));
        String[] toolKeys = tokenize(getResourceString(resources, key));
        for (int index = 0; index < toolKeys.length; index++) {
            if (toolKeys[index].equals("-")) {
		// In a toolbar, "-" becomes an 8-pixel horizontal strut rather than a separator.
		toolbar.add(Box.createHorizontalStrut(8));
            } else {
                // check to see if action is redefined, if not use itemKeys
                String astr = getResourceString(resources, toolKeys[index] + actionSuffix);
                if (astr == null) {
                    astr = toolKeys[index];
                }
                String name = getResourceString(resources, astr + labelSuffix);
    	        Action a = (Action)actionList.get(name);
                if (a != null) {
                    toolbar.add(new StandardToolbarButton(a));
                } else {
                    MessageHandler.addStaticError("Action not found for " + toolKeys[index]);
                }
            }
        }
        // The trailing glue takes up spare width, keeping the buttons packed at the start of the
        // bar.
        toolbar.add(Box.createHorizontalGlue());
        return toolbar;
    }

    /**
     * A missing key returns null instead of throwing, which the builders use to detect optional
     * entries.
     */
    protected static String getResourceString(QueryResource resources, String nm) {
        String str;
        try {	
            str = resources.getRawString(nm);
        } catch (MissingResourceException mre) {
            str = null;
        }
        return str;
    }

    /**
     * Tokens are split on StringTokenizer's default whitespace delimiters. A blank string gives a
     * zero-length array.
     */
    public static String[] tokenize(String input) {
        Vector v = new Vector();
        StringTokenizer t = new StringTokenizer(input);
        String cmd[];

        while (t.hasMoreTokens())
            v.addElement(t.nextToken());
        cmd = new String[v.size()];
        for (int i = 0; i < cmd.length; i++)
            cmd[i] = (String) v.elementAt(i);

        return cmd;
    }
}
