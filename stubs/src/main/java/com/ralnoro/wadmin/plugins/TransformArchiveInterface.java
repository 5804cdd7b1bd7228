/* Stand-in for the outside library type com.ralnoro.wadmin.plugins.TransformArchiveInterface: only the members this project calls. */
package com.ralnoro.wadmin.plugins;

/** A transform that can be copied, removed and replaced in archives. */
public interface TransformArchiveInterface
{
    String getCopyXML();

    String getRemoveXML();

    String getReplacingTransformClass();
}
