/* Stand-in for the outside library type com.ralnoro.wadmin.visuals.AbstractTransform: only the members this project calls. */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.wadmin.plugins.TransformInterface;

/** Base class of the transform plug-ins. */
public abstract class AbstractTransform implements TransformInterface
{
}
