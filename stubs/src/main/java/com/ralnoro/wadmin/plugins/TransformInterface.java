/* Stand-in for the outside library type com.ralnoro.wadmin.plugins.TransformInterface: only the members this project calls. */
package com.ralnoro.wadmin.plugins;

import java.util.ArrayList;

import javax.swing.Icon;

/** A transform plug-in: how it is shown and the XML of a new step. */
public interface TransformInterface
{
    /** Drop targets (getValidDropTargets): a link, the canvas, a template. */
    String LINK = "LINK";
    String CANVAS = "CANVAS";
    String TEMPLATE = "TEMPLATE";

    String getName();

    Icon getIcon();

    String getToolTip();

    String getCategory();

    String getDescription();

    String getXML();

    ArrayList getValidDropTargets();

    String getTransformClass();

    String getMemberTypeTargetDefault();
}
