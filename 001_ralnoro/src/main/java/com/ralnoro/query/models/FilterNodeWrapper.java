package com.ralnoro.query.models;

import com.ralnoro.query.Query;

import java.util.Vector;

/** Utility class- border Decorator that takes a FilterNode/Tail list object set and
 *  or's or and's them together into bigger lists.
 */
public class FilterNodeWrapper {

    /** constructor- create the new node with the specified Expression as its data. */
    public FilterNodeWrapper(Query q, Expression e) {
        // create the new head
        FilterNode n = new FilterNode(q, e);
        m_head = n;
        m_tails.addElement(n);
    }


    public FilterNode getHead() { return m_head; }
    protected Vector getTails() { return m_tails; }


    /**
     * Every left tail gets the right head as its AND child, so the right head can have several AND
     * parents.
     */
    protected static FilterNodeWrapper AND(FilterNodeWrapper left, FilterNodeWrapper right){

        FilterNode rn=right.getHead();
        Vector lt=left.getTails();

        for(int i=0;i < lt.size(); i++){
            FilterNode aLeftNode = (FilterNode)lt.elementAt(i);

            // setAnd adds the same parent again, and addAndParent skips a parent that is already
            // listed.
            rn.addAndParent(aLeftNode);
            aLeftNode.setAnd(rn);
        }

        //clean up
        left.m_tails = right.m_tails;

        return left;
    }

    /* Appends the right head to the end of the left OR chain and
     * adds the right tails to the left tails.
     */
    protected static FilterNodeWrapper OR(FilterNodeWrapper left, FilterNodeWrapper right){

        // walk the left side to the end of the list, hook up OR to the right side.
        FilterNode ln= left.getHead();
        // The right head goes at the end of the left OR chain, so the existing alternatives stay
        // in order.
        while(ln.getOr()!= null){
            ln=ln.getOr();
        }

        FilterNode rn=right.getHead();
        ln.addOr(rn);

        // shift the rights tails to the left
        Vector rt=right.getTails();
        // Both sides' ends stay open after an OR, so the right tails are added to the left ones.
        for(int i=0;i < rt.size(); i++){
            FilterNode aRightTail= (FilterNode)rt.elementAt(i);
            left.getTails().addElement( aRightTail );
        }

        return left;
    } // OR()


    private FilterNode m_head;
    private Vector m_tails= new Vector();
}
