/* Stand-in for the outside library type com.ralnoro.models.SimpleNodeInterface: only the members this project calls (none). */
package com.ralnoro.models;

/** A node of a tree. */
public interface SimpleNodeInterface
{
}
