/* Stand-in for the outside library type com.ralnoro.models.NodeInterface: only the members this project calls (none). */
package com.ralnoro.models;

/** A node of a tree model. */
public interface NodeInterface extends SimpleNodeInterface
{
}
