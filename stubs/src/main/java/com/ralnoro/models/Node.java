/* Stand-in for the outside library type com.ralnoro.models.Node: only the members this project calls. */
package com.ralnoro.models;

import com.ralnoro.collection.OrderedCollection;

/** A plain tree node: a text, a node type and a collection of child nodes. */
public class Node implements NodeInterface
{
    protected String m_text;
    protected String m_nodeType;
    protected OrderedCollection m_children;

    public Node( String text, String nodeType )
    {
        m_text = text;
        m_nodeType = nodeType;
    }

    public void setNodeChildren( OrderedCollection children )
    {
        m_children = children;
    }
}
