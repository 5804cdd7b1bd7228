/* Stand-in for the outside library type com.ralnoro.models.TreeInterface: only the members this project calls. */
package com.ralnoro.models;

/** A tree model, reached from its root node. */
public interface TreeInterface
{
    /** @return the root node of the tree */
    NodeInterface getRoot();
}
