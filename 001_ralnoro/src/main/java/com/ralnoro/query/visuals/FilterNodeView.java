package com.ralnoro.query.visuals;

import com.ralnoro.query.models.FilterNode;
import com.ralnoro.query.models.FilterTree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.util.Vector;

/**
 * View representing a filter node
 *
 */
public class FilterNodeView extends com.ralnoro.query.visuals.Part implements Cloneable {
	/** class resource for this view */
	protected static QueryResource bundle = new QueryResource( com.ralnoro.query.visuals.FilterNodeView.class );
	protected static final int AND = 1,
                               OR = 2,
                               INTERLINE_SPACE = 1,
                               LEFT_MARGIN = 6,  // left margin to text in pixels
                               RIGHT_MARGIN = 6; // right margin to text in pixels
	protected static final int FOCUS_BORDER_WIDTH = 2;   // width in pixels of the focus border line when a node has focus
	// get the AND and OR sign spacing values from the resource bundle, specified horizontal inter node spacing required to display one AND sign
	protected static final int
        INTER_NODE_AND_SPACE = Math.max( bundle.getInt( "filternode.INTER_NODE_AND_SPACE.num.notrans" ), 32 ),
        INTER_NODE_OR_SPACE  = Math.max( bundle.getInt( "filternode.INTER_NODE_OR_SPACE.num.notrans" ), 20 );
	protected static final String AND_DISPLAY_STRING = bundle.getString( "filternode.AND.STRING.notrans" );  // display string for AND
	protected static final String OR_DISPLAY_STRING  = bundle.getString( "filternode.OR.STRING.notrans" );   // display string for OR
	protected static final String ELIPSIS_STRING = "..."; // string for display when the limit string expression is truncated
	public static final int PIPE_SIZE = 3;                // size in pixels of the pipe when drawing connectors
	public static final int VERTICAL_PIPE_OFFSET = 27;    // vertical offset of where to draw AND/OR connectors
	public static final int MAXIMUM_WIDTH = 240;          // maximum width for a FilterNodeView  (in pixels).
	public static final int MAXIMUM_DEPTH = 11;           // arbitrary constant that denotes the maximum depth of all FilterNodeView
	protected static int INTER_NODE_AND_SPACE_DIVISOR = 6;// division of the AND pipe and where we draw the "AND" text in depths mode
	protected FilterNode m_node;                          // model containing model node value drawn by the view
	protected int m_lineHeight = 0,
                  m_ascent,                            // ascent of font measurement
                  m_elipsisLength,
                  m_limitStringLength;
	protected Terminator m_terminator = null;              // object that handles drawing the terminator
	protected Object m_hashObject = new Object();          // object for hashing on
	protected com.ralnoro.query.visuals.FilterTreeView m_treeView;
    // color of sides of a box
    protected Color  dark, light, midLight;
    protected String m_countMessage;                      // node count message of the records flowing through a node
    protected int    m_depthOfNode = 1;                   // calculation of the depth for three dimensional view
    protected String m_nodeErrorMessage;                  // node error message string
    protected long   m_nodeRecordCount;                   // stores the number of records flowing through a node
    protected java.awt.Color m_countMessageColor;         // color associated with the count message string

	/**
	 * Constructor.
	 * @param treeView tree view, which will be the parent of this filter node
	 * @param node model node which is being drawn
	 */
	public FilterNodeView( FilterTreeView treeView, FilterNode node ) {
		super( treeView );
		m_treeView = treeView;
		setNode( node );
		x = 0;  // default x-coordinate of the filter node
		y = 0;  // default y-coordinate of the filter node
		getPreferredSize();  // load the drawing information for this object
        dark      = new Color( 8816262 );
        light     = new Color( 13355979 );
        midLight  = new Color( 13684944 );
	}

	/**
	 * Clones this part.
	 * @throws OutOfMemoryError when system is out of memory
	 */
	public Object clone() throws OutOfMemoryError{
		FilterNodeView clone = null;
		try{
			clone = (FilterNodeView)super.clone();
			// The model node is cloned too, so the copy does not share selection or other state
			// with the original.
			clone.m_node = (FilterNode) getNode().clone();
		}catch( CloneNotSupportedException e ){
			if( clone == null )
				clone = new FilterNodeView( m_treeView, null );
			clone.m_node = null;
		}
		clone.m_lineHeight = m_lineHeight;
		clone.m_ascent = m_ascent;
		clone.width = width;
		clone.height = height;
		clone.x = x;
		clone.y = y;
		clone.setParent( getParent() );
		// A new hash object gives the clone its own hash code, since hashCode depends only on this
		// object's identity.
		clone.m_hashObject = new Object();
		// The clone starts with no terminator; one is added again during layout.
		clone.m_terminator = null;
        clone.dark     = dark;
        clone.light    = light;
        clone.midLight = midLight;
		clone.m_treeView = m_treeView;
		return clone;
	}

	/**
	 * Defines the hash code for this object.
	 */
	public int hashCode(){
		return m_hashObject.hashCode();
	}

	/**
	 * Calls setSelected() on the model for this view
	 * @param selected true to set this object selected, false not to
	 */
	public void setSelected( boolean selected ){
		getNode().setSelected( selected );
	}

	/**
	 * Calls isSelected() on the model for this view
	 * @return true if this object is selected, false if not
	 */
	public boolean isSelected(){
		return getNode().isSelected();
	}

	/**
	 * Sets the model object for this view.
	 * @param node the FilterNode to set.
	 */
	public void setNode( FilterNode node ){
		this.m_node = node;
	}

	/**
	 * Gets the model object for this view.
	 */
	public FilterNode getNode() {
		return this.m_node;
	}

	/**
	 * Returns the tree view which holds all nodes in it.
	 * @return the FilterTreeView being used by this object
	 */
	public com.ralnoro.query.visuals.FilterTreeView getTreeView(){
		return m_treeView;
	}

	/**
	 * Gets the view object for the specified node object
	 * @param node node object to get the view for
	 * @return com.ralnoro.query.visuals.FilterNodeView object for the given FilterNode object - returns null if the filter node is null
	 */
	protected FilterNodeView getNodeView( FilterNode node ){
		if( node == null )
			return null;
		return m_treeView.getNodeView( node );
	}

	/**
	 * Returns the view object for this objects model node.
	 * @return com.ralnoro.query.visuals.FilterNodeView object for this object
	 */
	protected FilterNodeView getNodeView(){
		FilterNode node = getNode();
		if( node == null )
			return null;
		return m_treeView.getNodeView( node );
	}

	/**
	 * Returns the view object for this objects model AND node.
	 * @return com.ralnoro.query.visuals.FilterNodeView AND node object for this object
	 */
	protected FilterNodeView getAndNodeView(){
		FilterNode node = getNode().getAnd();
		if( node == null )
			return null;
		return m_treeView.getNodeView( node );
	}

	/**
	 * Returns the view object for this objects model OR node.
	 * @return com.ralnoro.query.visuals.FilterNodeView object for this object
	 */
	protected FilterNodeView getOrNodeView(){
		FilterNode node = getNode().getOr();
		if( node == null )
			return null;
		return m_treeView.getNodeView( node );
	}

	/**
	 * Returns the Terminator object for this FilterNodeView
	 * @return com.ralnoro.query.visuals.Terminator object for this object that is responsible for drawing the terminator
	 */
	public Terminator getTerminator() {
		return m_terminator;
	}

	/**
	 * Removes the Terminator object for this FilterNodeView
	 */
	public void removeTerminator() {
		m_terminator = null;
	}

	/**
	 * Adds a Terminator object to this FilterNodeView
	 */
	public void addTerminator(){
		// The terminator sits 16 pixels to the right of the node's right edge on the same y, so it
		// has to be re-added whenever x, y or width change.
		m_terminator = new Terminator( this, x + width + 16, y );
	}

	/**
	 * Transforms data to a string.
	 * @param data the object to stringify
	 */
	public String toString( Object data ){
		if( data instanceof Image )
			return null;
		return data.toString();
	}

	/**
	 * Transforms data to an image object.
	 * @param data the object to convert to an image
	 */
	public Image toImage( Object data ){
		if( data instanceof Image )
			return (Image)data;
		return null;
	}

    /**
     * Returns the number of records derived from the number of records received from all parent nodes
     * @return count of all records processed from all parent nodes
     */
    public long getNodeRecordCount(){
        return m_nodeRecordCount;
    }

	/**
	 * Returns an array of view objects that correspond to the parent model nodes for this filters associated model object.
	 * This is required because a filter node can have more than one parent, so we must return an array of them.
	 * @return array of com.ralnoro.query.visuals.FilterNodeView objects for the parents of the model object of this class
	 */
	public FilterNodeView[] getParentViews(){
		FilterNodeView[] parentViews = new FilterNodeView[0];
		FilterNode node = getNode();
		FilterNode []parentNodes = node.getParentNodes();
		if( parentNodes != null && parentNodes.length > 0 ){
			parentViews = new FilterNodeView[parentNodes.length];
			for( int index = 0; index < parentNodes.length; index++ ){
				parentViews[index] = getNodeView( parentNodes[index] );
			}
			return parentViews;
		}
		return parentViews;
	}

    /**
     * Method to get the parents for a FilterNode from the views model
     * @param node filter node to retrieve the parents for
     * @return Vector of parents for the passed node
     */
    public Vector getNodeViewParents( FilterNode node ){
        // return all the and parents in the vector
        Vector nodeViewParentList = new Vector();
        // AND parents are copied in order, and a parent reached both directly and through the OR
        // chain is added twice.
        if( node.getAndParents() != null ){
            for( int i=0; i < node.getAndParents().size(); i++ )
                nodeViewParentList.addElement( node.getAndParents().elementAt(i));
        }
        // make an assumption here, that there is only one node in the OR chain
        // that has parents connected to it.  If the parent exists in the OR
        // then we must traverse the OR parent chain until we get to the top of
        // the OR tree (or or sub tree) we are requesting parents on and return
        // those as parents.
        if( node.getOrParent() != null ){
            // The parents of an OR chain hang off its topmost node, so the chain is followed
            // upward to that node before its AND parents are taken.
            FilterNode break_or_parent_now = node;
            while( break_or_parent_now.getOrParent() != null ){
                break_or_parent_now = break_or_parent_now.getOrParent();
            }
            // add the parent for the or parent now
            if( break_or_parent_now.getAndParents() != null ){
                for( int i=0; i < break_or_parent_now.getAndParents().size(); i++ )
                    nodeViewParentList.addElement( break_or_parent_now.getAndParents().elementAt(i));
            }
        }
        return nodeViewParentList;
    }

    /**
     * Method to get the children for a FilterNode from the views model
     * @param node filter node to retrieve the children for
     * @return Vector of children for this FilterNodeView
     */
    public Vector getNodeViewChildren( FilterNode node ){
        Vector nodeViewChildrenList = new Vector();
        if( node.getAnd() != null ){
            nodeViewChildrenList.addElement( node.getAnd());
        }
        // When the node has no AND child, travelNext is null and the NullPointerException caught
        // below ends the walk with an empty list.
        FilterNode travelNext = node.getAnd();
        try{
            while( travelNext.getOr() != null ){
                nodeViewChildrenList.addElement( travelNext.getOr() );
                travelNext = travelNext.getOr();
            }
        } catch( NullPointerException npe ){ }
        return nodeViewChildrenList;
    }

    /**
     * Gets the node count error by looking at the parents of a node and/or
     * how the record count flows through a node
     * @return Returns the node count error message if one exists, null if no error message exists
     */
    public String getNodeCountError(){
        FilterNode node = getNode();
        // default is no error return null as string
        String s_full_node_parent_count_message = null;
        long current_rec_count = 0;
        // check all parents for a node. if they have the same record count as
        // this node block then set the error....
        Vector nodes_parent_list = getNodeViewParents( node );
        if( nodes_parent_list != null ){
            for( int i=0; i < nodes_parent_list.size(); i++ ){
                FilterNode parent_node = (FilterNode) nodes_parent_list.elementAt(i);
                // get the record count for the current parent we are looking at
                long local_parent_node_record_count = getTreeView().getNodeView( parent_node ).getNodeRecordCount();
                // if the parent nodes record count is equal to the current node
                // record count then the node blocks no records
                if( local_parent_node_record_count == getTreeView().getNodeView( node ).getNodeRecordCount() &&
                    isNodeReceivingRecords( node ))
                    s_full_node_parent_count_message = bundle.messageString( "Message.Node.NoRecordsBlockedError.txt" );
            }
        }
        // A node passing every row of the table also blocks nothing; later checks overwrite
        // earlier messages, so an all-blocked result takes precedence.
        if( getTreeView().getTotalRowCount() == this.getNodeRecordCount() )
            s_full_node_parent_count_message = bundle.messageString( "Message.Node.NoRecordsBlockedError.txt" );
        if( getNodeRecordCount() == current_rec_count && isNodeReceivingRecords( node ))
            s_full_node_parent_count_message = bundle.messageString( "Message.Node.AllRecordsBlockedError.txt" );
        // null (no error message) if no conditions were satisfied
        return s_full_node_parent_count_message;
    }

    /**
     * Find out if a node belong to a connected or isolated node view model graph,
     * for example if the node does not belong to the same model structure (dataflow)
     * then there should not be an error message when a path in the node is not
     * traversable (in other words 'no records will traverse the flow') this would
     * not be true because the user has just not yet added the correct parenting
     * to the view yet.
     * @param node node to determine if it is receiving records (in the vicinity of the user design)
     * @return true if the node is receiving records from some point (not start) of a data source
     */
    public boolean isNodeReceivingRecords( FilterNode node ){
        boolean b_isNodeReceivingRecords = false;
        long current_rec_count = 0;
        Vector nodes_parent_list = getNodeViewParents( node );
        if( nodes_parent_list != null ){
            for( int i=0; i < nodes_parent_list.size(); i++ ){
                FilterNode parent_node = (FilterNode) nodes_parent_list.elementAt(i);
                // get the record count for the current parent we are looking at
                long local_parent_node_record_count = getTreeView().getNodeView( parent_node ).getNodeRecordCount();
                if( local_parent_node_record_count != current_rec_count )
                    b_isNodeReceivingRecords = true;
            }
        }
        // A node without parents takes its records from the start, so it receives records when
        // the table has any rows.
        if( nodes_parent_list.size() == 0 && getTreeView().getTotalRowCount() != current_rec_count )
            b_isNodeReceivingRecords = true;
        return b_isNodeReceivingRecords;
    }

    /**
     * Set the record count color that should be associated with this node.
     * @param countMessageColor sets the count message string color
     */
    public void setCountMessageColor( java.awt.Color countMessageColor ){
        this.m_countMessageColor = countMessageColor;
    }

    /**
     * Gets the count message color for a node.
     * @return returns the count message color for this node.
     */
     public java.awt.Color getCountMessageColor(){
         return this.m_countMessageColor;
     }

	/**
	 * Handles the action on the node, by bringing up a FilterEditDialog dialog over the
	 * view and passing in this views model object as the value to edit using the dialog object.
	 */
	public void onAction(){

		// don't allow more than one node action at a time
		if( getTreeView().isProcessingNodeAction() )
			return;
		getTreeView().startProcessingNodeAction();
		try {
		// open the selection editor dialog
		com.ralnoro.query.visuals.FilterEditDialog dlg = new com.ralnoro.query.visuals.FilterEditDialog( getTreeView().getQuery(),
                                                                                                 WindowUtil.getParentFrame(m_treeView),
                                                                                                 getNode() );
		WindowUtil.centerOver( dlg, getParent() );
		// The focus owner is captured before the dialog is shown, so focus can go back to it after
		// the dialog closes.
		java.awt.Component focus = getFocusOwner();
		dlg.setVisible( true );
		getTreeView().getQuery().isValidSql();

		// have focus go back where ever it was before the dialog was brought up
		if( focus != null )
			focus.requestFocus();
		// re-draw the object
		reComputePreferredSize();
		((FilterTreeView)getParent()).update();
		} finally {
		// The processing flag is cleared before messages are shown, so a later action is not
		// refused while they are displayed.
		getTreeView().endProcessingNodeAction();
		}
        getTreeView().getQuery().getMessageHandler().firePropertyChanges();
		MessageUtil.displayMessages( getTreeView().getQuery().getMessageHandler() );
	}

	/**
	 * Gets the current focus owner from the window this dialog was bought up from, if a focus
	 * owner does not exist it will default to the parent (top FilterTreeView that was display)
	 * @return current focus owner component of the current window
	 */
	protected java.awt.Component getFocusOwner(){
		java.awt.Component parent = getParent();
		while( parent != null && !(parent instanceof java.awt.Window))
			parent = parent.getParent();
		// With no enclosing window the parent itself is returned; a window with no focused
		// component gives null.
		return (parent == null ? getParent() : ((java.awt.Window)parent).getFocusOwner());
	}

	/**
	 * Causes the preferred size for this view to be re-calculated
	 */
	public void reComputePreferredSize(){
		m_lineHeight = 0;
		getPreferredSize();
	}

	/**
	 * Returns the preferred size of this view.
	 * @return the preferred size
	 */
	public Dimension getPreferredSize(){
		FilterNode node = getNode();
		// Metrics are computed once and cached; an m_lineHeight of 0 marks them as stale, which is
		// how reComputePreferredSize forces a new measure.
		if( node != null && m_lineHeight == 0 ){
			// With no graphics context yet there are no font metrics, so the cached size stays and
			// m_lineHeight remains 0, letting a later call measure again.
			if( getParent().getGraphics() == null )
				return super.getPreferredSize();
			FontMetrics fontmetrics = getParent().getGraphics().getFontMetrics();
			m_ascent = fontmetrics.getAscent();
			m_lineHeight = fontmetrics.getAscent() + fontmetrics.getDescent() + INTERLINE_SPACE;
			m_elipsisLength = fontmetrics.stringWidth( ELIPSIS_STRING );
			m_limitStringLength = 0;
			// adjust the width to the limit string
			if( node.getLimitString() != null ){
				m_limitStringLength = fontmetrics.stringWidth( node.getLimitString() );
			}
			// The width starts from the limit string length, which is 0 when there is none.
			width = m_limitStringLength;
			// add the margins to the width
			width += LEFT_MARGIN + RIGHT_MARGIN;
			// if the width is > MAXIMUM_WIDTH, set it to MAXIMUM_WIDTH
			if( width > MAXIMUM_WIDTH ){
				width = MAXIMUM_WIDTH;
			}else{
				// make the width a multiple of 16
				int remainder = width % 16;
				if( remainder != 0 )
					width += 16 - remainder;
			}
			// Three lines high: one for the header and top border, one for the text and one for
			// the bottom border.
			height = m_lineHeight*3;	// one line for the header and the space where our border is, our text is and our bottom border
			// readd the terminator on the new point
			if( m_terminator != null )
				addTerminator();
		}
		return super.getPreferredSize();
	}

	/**
	 * Causes a filter node to reposition itself in bounds that are returned from a layout pass.  The bounds are used
	 * in reverse of the normal layout way, that is instead of forcing the layout to happen according to the model,
	 * this method makes the model reflect the layout.
	 *
	 * @param filterTreeView is the tree view holding all nodes of the model.
	 * @param parent is the parent node of the current node view object currently being processed.
	 * @param parentRelation is the relationship which the parent filter node was related to by its parent
	 * @param maxX is the largest x origin positioned so far
	 * @param maxY is the largest y origin positioned so far
	 */
	public void repositionNode( FilterTreeView filterTreeView, FilterNodeView parent, int parentRelation, int maxX, int maxY ){
		FilterNode node = getNode();
		if( parent == null ){
			x = INTER_NODE_AND_SPACE;
			y = 2*INTER_NODE_OR_SPACE;
		}else{
			// get the x origin by measuring the parents x origin and allowing for insets when it has been transitioned via an AND
			if( parentRelation == AND ){
				int oldX = x;
				// Going across an AND the child sits one AND gap to the right of its parent, but
				// never moves left of an x it already had, so a child with several parents ends up
				// right of the widest one.
				x = parent.x + (parent.width + INTER_NODE_AND_SPACE); // compute the new x of the child and of the parent
				if( oldX > x )
					x = oldX;
				// A y of 0 means the node has no position yet, so it takes the parent's row; an
				// already placed node keeps its row.
				y = y != 0 ? y : parent.y;
			}else{
				x = parent.x;
				// Going down an OR the child keeps the parent's x and sits one node height plus
				// one OR gap below it.
				y = parent.y + (parent.height + INTER_NODE_OR_SPACE);
			}
		}
		maxX = x > maxX ? x : maxX;
		maxY = y > maxY ? y : maxY;
		// if there is an AND node for this current node, position it by recursing into it
		boolean fMatchingY = false;
		if( node.getAnd() != null ){
			// if a node has an AND, it does not have a Terminator
			m_terminator = null;
			// recurse into the positioning of the AND node
			FilterNodeView view = this.getNodeView( node.getAnd() );
			view.repositionNode( filterTreeView, this, AND, maxX, maxY );
			// make a note if this node and the filter node it is related to with an AND share the same Y position
			if( y == getAndNodeView().y )
				fMatchingY = true;
			// take any AND nodes that have a y origin greater than the parent
			// and cause the parent to take their Y origin
			if( getAndNodeView() != null && getAndNodeView().y > y )
				y = getAndNodeView().y;
			// check to see if the distance between the parent and child nodes is large enough for AND symbols.
			_verifyPathIsClearToChild( filterTreeView, getAndNodeView() );
		}else{
			// a node without an AND child ends in a terminator
			addTerminator();
		}
		// make a note if this node shares its Y coordinate with its AND child
		if( getAndNodeView() != null && y == getAndNodeView().y )
			fMatchingY = true;
		// calculate the position of the current node.  The node has already been positioned by
		// the incoming x and y coordinates which is the least x,y coordinate where the current node
		// could be positioned.  At this point the intersection of the current node must be calculated
		// with all other nodes in the tree structure and the y of the node must be incremented
		// until a spot is cleared that the node can reside on.
		_verifyPositionOfNodeIsClear( filterTreeView );
		// When this node started level with its AND child but was moved, the chain of AND children
		// that share a single first parent is pulled to the new y, stopping at a terminator, at a
		// node with another first parent, or where the old y values stop matching.
		if( fMatchingY && y != getAndNodeView().y ){
			FilterNodeView theNode = this.getAndNodeView();
			FilterNodeView parNode = this;
			int parentY = theNode.y;
			while( theNode != null ){
				// get the parents for this object
				FilterNodeView[] theNodeParentsList = theNode.getParentViews();
				// getParentViews is indexed at 0 without a length check, so each node followed
				// here must have at least one parent.
				if( !parNode.equals( theNodeParentsList[0])) // only follow the chain while the first parent is the previous node
					break;
				parentY = theNode.y;
				theNode.y = y;
				// if there is a Terminator at this node get it place at the
				// new origin of the parent object and then break out of this
				// loop (since we have now encountered a terminator).
				if( theNode.getTerminator() != null ){
					theNode.addTerminator();
		            break;
				}
				parNode = theNode;
				theNode = theNode.getAndNodeView();
				// theNode is reassigned to the next AND view before this line, so a chain that
				// ends without a terminator reaches a null here.
				if( parentY != theNode.y )
					break;
			}
		}
		// position the OR node by recursing into it
		FilterNodeView view;
		if( (view = getOrNodeView())!= null )
			view.repositionNode( filterTreeView, this, OR, maxX, maxY );
	}

	/**
	 * This method determines if a node view that has gone through an initial layout needs to be
	 * re-position itself to a new y origin that is free from all intersections with other path and node
	 * boundaries.
	 *
	 * This routine is needed because a node may be re-positioned according to the distance of its parent and
	 * as other nodes are re-positioned the 'old' space here is re-filled causing an intersection to exist using
	 * the current algorithms.
	 * @param filterTreeView is the entire model tree structure
	 */
	protected void _verifyPositionOfNodeIsClear( FilterTreeView filterTreeView ){
		Vector nodeList = new Vector();                 // used for getting nodes in the current model
		Rectangle thisRect = getBounds();               // get this filter nodes rectangle boundary
		// The bounds are grown by one AND gap minus a pixel on each side and one OR gap minus a
		// pixel above and below, so nodes that merely touch the standard spacing do not count as
		// intersecting.
		thisRect.x -= (INTER_NODE_AND_SPACE - 1);
		thisRect.y -= (INTER_NODE_OR_SPACE - 1);
		thisRect.width += (INTER_NODE_AND_SPACE*2 - 2);
		thisRect.height += (INTER_NODE_OR_SPACE*2 - 2 );
		// get the Terminator for our filter node view, if it has one then add the terminator to the intersection calculation
		if( m_terminator != null )
			thisRect.width += m_terminator.width;        // add the terminator length to our calculation so we do not intersect the terminator area
		boolean fPositionUnchanged = false;
		int i;
		FilterTree treeModel = filterTreeView.getModel();
        treeModel.getNodesVector( nodeList, filterTreeView.getRoot().getNode());
		// Each move can create a new overlap with a node already checked, so the whole list is
		// scanned again until a full pass makes no move; the node only ever moves down, by its
		// height plus one OR gap per hit.
		while( !fPositionUnchanged ){
			fPositionUnchanged = true;
			FilterNode node;
			com.ralnoro.query.visuals.FilterNodeView nodeView;
			for( i=0; i<nodeList.size(); i++ ){
				node = (FilterNode)nodeList.elementAt(i);
				nodeView = getNodeView( node );
				Rectangle modelRect = nodeView.getBounds();
				// Nodes still at x == 0 have not been positioned in this layout pass yet and are
				// ignored, as is this node itself.
				if( !node.equals( getNode()) && modelRect.x != 0 ){
					Terminator terminator = getNodeView( node ).getTerminator();
					if( terminator != null )
						modelRect.width += terminator.width;
					else if( getNodeView( node ).getAndNodeView() != null ){
						FilterNodeView theNodeView = getNodeView( node ).getAndNodeView();
						int curX, nextX, halfX;
						curX = nodeView.x + nodeView.width + 1;
						nextX = theNodeView.x - 1;
						// The gap up to the AND child is measured from the other node's x and
						// width, and it ends two thirds of an AND gap before
						// the child, where the vertical part of the pipe is drawn.
						halfX = nextX - INTER_NODE_AND_SPACE/3*2 - 1;
						modelRect.width += (halfX - curX);
					}
		    		if( thisRect.intersects( modelRect )){
						translate( 0, height + INTER_NODE_OR_SPACE );
						thisRect.translate( 0, height + INTER_NODE_OR_SPACE );
						fPositionUnchanged = false;    // intersection detected, check all nodes again
						// get the Terminator for our filter node view, if it has one then re-position the terminator since our Y value is now different
						if( m_terminator != null )
							addTerminator();
					}
				}
			}
		}
	}

	/**
	 * Verifies that the path between two nodes has enough room to draw the connecter and associated "AND" text
	 */
	protected void _verifyPathIsClearToChild( FilterTreeView filterTreeView, FilterNodeView child ){
		Vector nodeList = new Vector();                 // used for getting nodes in the current model
		boolean fPositionUnchanged = false;
		int i;
		// FYI: The startX and startY are the point where the pipe can start being drawn from this object
		int startX = x + width + 1;
		int startY = y + VERTICAL_PIPE_OFFSET;
		// FYI: The endX and endY are the point where the pipe needs to extend to for this object
		int endX = child.x - 1;
		int endY = child.y + VERTICAL_PIPE_OFFSET;
		// halfX is where the pipe turns upward, two thirds of an AND gap to the left of the child;
		// with the default gap of 32 that is 32/3*2 = 20 pixels, since integer division gives 10
		// first.
		int halfX = endX - INTER_NODE_AND_SPACE/3*2;
		// the AND pipe runs forward from this node and then up to the child, so it is checked as two boxes
		Rectangle andPipeBottomRect = new Rectangle( startX, startY, (halfX - startX), PIPE_SIZE ); // create bottom box to validate
		// The height startY - endY is negative when the child sits lower than this node, and a
		// Rectangle with negative height never intersects, so only a child above or level is
		// checked for the vertical run.
		Rectangle andPipeUpRect     = new Rectangle( halfX, endY, PIPE_SIZE, startY - endY ); // check y axis to stopping point
		FilterTree treeModel = filterTreeView.getModel();
		FilterNode node;
        treeModel.getNodesVector( nodeList, filterTreeView.getRoot().getNode());
		while( !fPositionUnchanged ){
			fPositionUnchanged = true;     // begin assuming that there is no intersection
			for( i=0; i < nodeList.size(); i++ ){
				// save base node being processed as current node
				node = (FilterNode)nodeList.elementAt(i);
				Rectangle nodeRect = getNodeView( node ).getBounds();
				if( !node.equals( getNode()) && nodeRect.x != 0 ){
					Terminator terminator = getNodeView( node ).getTerminator();
					if( terminator != null )
						nodeRect.width += terminator.width;   // increase the rectangle by the width of the terminator if the node has one
					else if( getNodeView( node ).getAndNodeView() != null ){
					}
		    		if( andPipeBottomRect.intersects( nodeRect )){
						// A hit on the horizontal run moves this node down by one node height plus
						// an OR gap and carries both pipe boxes with it, so the next pass tests
						// the new position.
						translate( 0, height + INTER_NODE_OR_SPACE );         // increase our y value so we are passed the current intersection
						andPipeBottomRect.translate( 0, height + INTER_NODE_OR_SPACE );
						andPipeUpRect.translate( 0, height + INTER_NODE_OR_SPACE );
						fPositionUnchanged = false;    // intersection detected, check all nodes again
					}
					// A hit on the vertical run pushes the child right past the struck node by
					// half an OR gap and lays the child out again; this does not clear
					// fPositionUnchanged, so the scan goes on with the rebuilt child.
					if( andPipeUpRect.intersects( nodeRect )){
						// vertical rect hit a node, move the child to the right past the node that was hit with some padding
						child.translate( (nodeRect.x + nodeRect.width) - andPipeUpRect.x + INTER_NODE_OR_SPACE/2, 0 );      // increase our x value so we are passed the current intersection
						// lay out the child again
						child.repositionNode( filterTreeView, this, AND, 0, 0 );
					}
				}
			}
		}
	}

    /**
     * Update a nodes displayable depth and record count data
     */
    public void updateDataFlowAnalysisInformation(){
		FilterNode node = getNode();
		m_countMessage       = null;
		m_nodeErrorMessage   = null;
		m_nodeRecordCount    = 0;
		setCountMessageColor( Color.black );
        // Outside 3D mode the counts, messages and color are left reset and no query is run.
        if( !getTreeView().is3DEnabled() ){
            // for non 3d mode a node always has a depth of 1
            m_depthOfNode = 1;
            return;
        }
        // 3D mode for nodes - depth and record count in a node analysis
        boolean b_recalculate_recordcount = true;
        if( b_recalculate_recordcount ){
            m_nodeRecordCount  = getTreeView().getRowCount( getTreeView().getNodeCountStringQuery( node ));
            m_countMessage     = bundle.messageString( "Message.Node.Count.fmt.txt",
                                                             new Long(m_nodeRecordCount) );
            // Depth scales the node's share of all rows onto 0..MAXIMUM_DEPTH, e.g. 500 of 1000
            // rows gives round(5.5) = 6, then 7 after the increment below; a total row count of
            // zero makes the float division yield infinity or NaN, which Math.round turns into a
            // large value or 0.
            m_depthOfNode = Math.round( ((float)m_nodeRecordCount * MAXIMUM_DEPTH)  / getTreeView().getTotalRowCount()  );
            m_depthOfNode++;        // plus one so we have a depth of at least one
            // now check to see if the node has an error in its record count string
            m_nodeErrorMessage = getNodeCountError();
            if( m_nodeErrorMessage != null ){
                setCountMessageColor( Color.red );
                // The node widens so the error text and its icon fit, and the tree view is updated
                // so the layout uses the new width.
                width = getWidthToAccomodateErrorString( m_nodeErrorMessage );
                // since a node has an error on exit, in a new layout make sure
                // to use this new info!
                getTreeView().update();
                // re-calculate terminator as changes to the x and y ordinates
                // have occurred. this insures the connection occurs properly
                if( m_terminator != null )
                    addTerminator();
            }
        }
    }

    /**
     * Run through all connections of a node and set the count message color to red when the node
     * has a count error or passes the same number of records as one of its children.
     */
    public void updateMessageColorInfo(){
		FilterNode node = getNode();
        String node_message = getNodeCountError();
        if( node_message != null ){
            setCountMessageColor( Color.red );
            return;
        }
   		setCountMessageColor( Color.black );
        Vector nodes_children_list = getNodeViewChildren( node );
        for( int j=0; j < nodes_children_list.size(); j++ ){
            FilterNode child = (FilterNode) nodes_children_list.elementAt(j);
            // a child with the same record count as this node gets this node marked red
            if( this.getNodeRecordCount() == getTreeView().getNodeView( child ).getNodeRecordCount() )
                this.setCountMessageColor( Color.red );
        }
    }

    /**
     * Compute the width of a string in small font to see if resizing is needed
     * to accomodate text
     * @param error_string this the error string to display on a fixed with filter node
     * @return int value of the adjusted with to accomodate the strings width
     */
    public int getWidthToAccomodateErrorString( String error_string ){
        int ret_width = width;
        if( error_string != null ){
            // get font metrics and imageicon data
            java.awt.FontMetrics fm = this.getParent().getGraphics().getFontMetrics( DrawUtil.getSmallFont());
            javax.swing.ImageIcon ii = ImageHandler.getImageIcon( bundle, "xIcon" );
            // The node only grows when an icon is found and the text plus icon plus left margin
            // reaches the current width; the result uses the same cap and 16 pixel rounding as
            // getPreferredSize.
            if( ii != null && fm.stringWidth( error_string ) + ii.getIconWidth() + LEFT_MARGIN >= width ){
                // change the width of the node to accomodate the message...
                ret_width = fm.stringWidth( error_string ) + ii.getIconWidth() + (RIGHT_MARGIN + 3);
                if( ret_width > MAXIMUM_WIDTH )
                    ret_width = MAXIMUM_WIDTH;
                else{
                    int remainder = ret_width % 16;
                    if( remainder != 0 )
                        ret_width += 16 - remainder;
				}
            }
        }
        return ret_width;
    }

	/**
	 * Paints this view on the supplied graphics object
	 * @param g graphics object to paint this object onto
	 */
	protected void paintView( Graphics g ){
		FilterNode node = getNode();
		if( node == null )
			return;
		Rectangle rect = getBounds();
		// get depth and record count message and draw the rounded box on the canvas
        DrawUtil.drawRoundedBoxWithDepthAndRecordCount( getTreeView(), g, SystemColor.window, light, dark, x, y, width, height, m_depthOfNode, m_countMessage, m_nodeErrorMessage, getCountMessageColor() );
		// draw the focus border when the node is selected
		if( isSelected() ){
			g.setColor( SystemColor.textText );
			DrawUtil.drawFocusRect( g, x+LEFT_MARGIN, y+LEFT_MARGIN, width-LEFT_MARGIN-RIGHT_MARGIN-1, height-LEFT_MARGIN-RIGHT_MARGIN-1 );
		}
		// if the text does not fit, truncate it and display the ELIPSIS_STRING
		Graphics stringG = g.create();
		java.awt.Shape clip = stringG.getClip();
		// paint the text over the given backgound
		Rectangle newClip = new Rectangle( rect.x, rect.y, rect.width-(RIGHT_MARGIN+FOCUS_BORDER_WIDTH), rect.height );
		stringG.clipRect( newClip.x, newClip.y, newClip.width, newClip.height );
		stringG.setColor( SystemColor.textText );
		if( node.getLimitString() != null ){
			stringG.drawString( node.getLimitString(), x + LEFT_MARGIN, y + m_lineHeight + m_ascent + INTERLINE_SPACE+1 );
			// append an ELIPSIS to the text head
			if( LEFT_MARGIN+m_limitStringLength > ((rect.width-(RIGHT_MARGIN+FOCUS_BORDER_WIDTH))) ){
				int elipsisStartX = (rect.x+rect.width-(RIGHT_MARGIN+FOCUS_BORDER_WIDTH+m_elipsisLength)),
					elipsisStartY = y + m_lineHeight + m_ascent + INTERLINE_SPACE+1;
				stringG.setColor( SystemColor.window );
				stringG.fillRect( elipsisStartX, elipsisStartY-m_lineHeight, m_elipsisLength, m_lineHeight );
				stringG.setColor( SystemColor.textText );
				stringG.drawString( ELIPSIS_STRING, elipsisStartX, elipsisStartY );
			}
		}
		stringG.setClip( clip );
		stringG.dispose();
		if( getAndNodeView() != null ){
			// when the AND child has more than 2 parents, draw a tee back into the AND sign unless
			// this node is one of the first two or the last parent
			boolean bNeedAndTee = false;
			FilterNode andChild = getAndNodeView().getNode();
			if( andChild != null )
				if( andChild.getAndParents().size() > 2 ){
					bNeedAndTee = true;
					Vector parents = andChild.getAndParents();
					for( int index = 0; index < parents.size(); index++ ){
						FilterNode node_parent = (FilterNode)parents.elementAt(index);
						// Parents are compared by identity; the first two and the last parent need
						// no tee, and a tee is drawn only when an AND child has more than two
						// parents.
						if( node_parent == getNode() && (index == parents.size()-1 || index < 2 )){
							bNeedAndTee = false;
							break;  // this node has been found to be one of first two or last parents, no need for a tee
						}
					}
				}
			DrawUtil.drawPipe( getTreeView(), g, getBounds(), getAndNodeView().getBounds(), bNeedAndTee );
			// draw the AND text
			if( rect.y == getAndNodeView().y || (getAndNodeView().x - (rect.x + rect.width)) > INTER_NODE_AND_SPACE ){
				g.setColor( SystemColor.control.darker() );
				if( getTreeView().is3DEnabled() )
					INTER_NODE_AND_SPACE_DIVISOR = 5;
				g.drawString( AND_DISPLAY_STRING, (rect.x + rect.width + INTER_NODE_AND_SPACE/INTER_NODE_AND_SPACE_DIVISOR), rect.y+m_lineHeight );
			}
		}
		if( getOrNodeView() != null ){
			DrawUtil.drawPipe( getTreeView(), g, getBounds(), getOrNodeView().getBounds(), (getNode().getOrParent() != null || this == getTreeView().getRoot()) );
			g.setColor( SystemColor.control.darker() );
			int xORLocation = (rect.x + INTER_NODE_AND_SPACE);
			if( getTreeView().is3DEnabled() )
				xORLocation = rect.x-5;
			// The OR label is placed halfway down the gap to the OR child, lowered by a third of a
			// line height.
			g.drawString( OR_DISPLAY_STRING, xORLocation , rect.y + rect.height+((getOrNodeView().y - (rect.y+rect.height))/2) + (m_lineHeight-1)/3 );
		}
		// draw the terminator
		if( m_terminator != null )
			m_terminator.paintView( g, this );
	}

    /**
     * Handle painting of pipes
     * @param g graphics context to paint upon
     * @param color background color the pipe colors are derived from
     * @param pipeParentBounds passed as the parent for the pipe.
     * @param pipeChildBounds passed as the children for the pipe node.
     */
    public static void paintPipe( Graphics g, Color color, Rectangle pipeParentBounds, Rectangle pipeChildBounds ){
        Color dark     = color.darker().darker();
        Color light    = color.brighter();
        Color midLight = new Color( 13684944 );
		int xparent = pipeParentBounds.x + pipeParentBounds.width + 1,  // get x, y, width, and height to draw for the pipe
			yparent = pipeParentBounds.y + VERTICAL_PIPE_OFFSET,
			xchild  = pipeChildBounds.x - 1,
			ychild  = pipeChildBounds.y + VERTICAL_PIPE_OFFSET;
		// A child lower than its parent gets a pipe that runs down a third of an AND gap left of
		// the parent and then across to the child.
		if( yparent < ychild ){ // first example (long path style pipe, running down from the left of the parent)
			xparent = pipeParentBounds.x - INTER_NODE_AND_SPACE/3;
			// shadows
			g.setColor( dark );
			g.drawLine( xparent+PIPE_SIZE, yparent+PIPE_SIZE, xparent+PIPE_SIZE, ychild-1 );
			g.drawLine( xparent+1, ychild+PIPE_SIZE, xchild, ychild+PIPE_SIZE );
			// highlights
			g.setColor( light );
			g.drawLine( xparent, yparent+PIPE_SIZE, xparent, ychild+PIPE_SIZE-1 );
			g.drawLine( xparent+(PIPE_SIZE+1), ychild, xchild, ychild );
			// background
			g.setColor( midLight );
			g.fillRect( xparent+1, yparent+1, PIPE_SIZE-1, ychild-yparent );
			g.fillRect( xparent+1, ychild+1, xchild-xparent+2, PIPE_SIZE-1 );
		}else if( yparent > ychild ){ // second example (short path style pipe)
			// A higher child gets a pipe that runs across to two thirds of an AND gap short of the
			// child and then rises.
			int xmid = xchild - INTER_NODE_AND_SPACE/3*2;
			// background: floor, right-wall
			g.setColor( midLight );
			g.fillRect( xparent-1, yparent, xmid-xparent+2, PIPE_SIZE );
			g.fillRect( xmid+1, ychild+1, PIPE_SIZE-1, yparent-ychild+PIPE_SIZE-1 );
			// top hightlight, 1 pixel
			g.setColor( light );
			g.drawLine( xparent, yparent, xmid, yparent );
			// right highlight, 1 pixel
			g.drawLine( xmid, yparent, xmid, ychild+PIPE_SIZE );
			// bottom inner shadow
			g.setColor( dark );
			g.drawLine( xparent, yparent+PIPE_SIZE, xmid+PIPE_SIZE-1, yparent+PIPE_SIZE );
			g.drawLine( xmid+PIPE_SIZE, yparent+(PIPE_SIZE-1), xmid+PIPE_SIZE, ychild+PIPE_SIZE );
		}else{
			// third example (straight pipe)
				// background
				g.setColor( midLight );
				g.fillRect( xparent-1, yparent, xchild-xparent+3, PIPE_SIZE );
				// top highlight, 1 pixel
				g.setColor( light );
				g.drawLine( xparent, yparent, xchild, ychild );
				// draw AND text here
				g.setColor( SystemColor.control.darker() );
				// The AND label is drawn on a straight pipe only when the gap is more than the AND
				// gap minus three pixels.
				if( (xchild - xparent) > (INTER_NODE_AND_SPACE-3) )
					g.drawString( AND_DISPLAY_STRING, xparent+3, yparent-2 );
				// bottom shadow
				g.setColor( dark );
				g.drawLine(   xparent, yparent+PIPE_SIZE,   xchild, ychild+PIPE_SIZE );
		}
    }
}
