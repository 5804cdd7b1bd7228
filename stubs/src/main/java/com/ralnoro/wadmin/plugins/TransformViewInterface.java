/* Stand-in for the outside library type com.ralnoro.wadmin.plugins.TransformViewInterface: only the members this project calls. */
package com.ralnoro.wadmin.plugins;

import com.ralnoro.metadata.remote.CMetadata;

import javax.swing.JInternalFrame;

/** A transform that has its own property view. */
public interface TransformViewInterface
{
    JInternalFrame displayProperties(CMetadata metadataObject);

    int getNumberOfTargetViewsSupported();

    String getViewPropertyName();
}
