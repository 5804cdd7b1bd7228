/* Stand-in for the outside library type com.ralnoro.ModelInterface: only the members this project calls. */
package com.ralnoro;

/** Marks a non-visual model that views attach to. */
public interface ModelInterface
{
}
