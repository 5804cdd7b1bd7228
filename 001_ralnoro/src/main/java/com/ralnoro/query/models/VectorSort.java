/*
 * Sorts a Vector in place with a recursive quicksort, comparing elements' string forms
 * case-insensitively in ascending order by default. quickSort partitions each range with Pivot
 * around its first element, then recurses on the two sides. swap exchanges two entries through a
 * temporary slot appended to the vector. The DefaultListModel overload copies the items out, sorts
 * the copy and refills the model.
 */
package com.ralnoro.query.models;

import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * Provides methods for sorting Vectors.
 *
 *
 * @see Vector
 **/

public class VectorSort
{
    public static final int ASCENDING = 1;
    /**
     * Any orderType other than ASCENDING sorts descending, because Pivot tests only for ASCENDING.
     */
    public static final int DESCENDING = 2;

    public static void sort( Vector myVec ) 
    {
        sort(myVec, ASCENDING);
    }

    public static void sort( Vector myVec, int orderType ) 
    {
        sort(myVec, new StringIgnoreCaseComparison(), orderType);
    }

    public static void sort( Vector myVec, Comparison comparisonType, int orderType ) 
    {
        // An empty vector gives right = -1, so quickSort does nothing because left is not below
        // right.
        quickSort( myVec, 0, myVec.size()-1, comparisonType, orderType );
    }

    public static void sort( DefaultListModel listModel ) 
    {
        Vector localVector = new Vector(listModel.size());
        for ( int index=0; index<listModel.size(); index++ )
            localVector.addElement(listModel.elementAt(index));

        sort(localVector, ASCENDING);

        listModel.removeAllElements();

        for ( int index=0; index<localVector.size(); index++ )
            listModel.addElement(localVector.elementAt(index));
    }

    protected static void quickSort( Vector myVec, int left, int right, Comparison comparisonType, int orderType ) 
    {
        if ( left < right ) 
        {
            int pivot = Pivot( myVec, left, right, comparisonType, orderType );
            quickSort( myVec, left, pivot-1, comparisonType , orderType);
            quickSort( myVec, pivot+1, right, comparisonType, orderType );
        }
    }

    protected static int Pivot( Vector myVec, int left, int right, Comparison comparisonType, int orderType ) 
    {
        // j marks the end of the block that belongs before the pivot. Ascending on [C, A, D, B]: A
        // goes to index 1, D is skipped and B swaps into index 2, giving [C, A, B, D]; C then
        // swaps with index 2, giving [B, A, C, D], and 2 is returned.
        int j = left;
        Object elementAtPivot = myVec.elementAt(left);
        for ( int i=left+1; i<=right; i++ )
        {
            if ( orderType == ASCENDING ) 
            {
                if ( comparisonType.compare(myVec.elementAt(i),elementAtPivot) <= 0 ) 
                {
                    j++;
                    swap( myVec, i, j );
                }
            }
            else 
            {
                if ( comparisonType.compare(myVec.elementAt(i),elementAtPivot) >= 0 ) 
                {
                    j++;
                    swap( myVec, i, j );
                }
            }
        }
        swap( myVec, j, left );
        return j;
    }

    protected static void swap( Vector v, int index1, int index2 ) 
    {
        // The vector grows by one only during the swap and shrinks back afterwards; equal indices
        // leave it unchanged.
        v.addElement(new Integer(0));
        int tempIndex = v.size()-1;
        v.setElementAt(v.elementAt(index1),tempIndex );
        v.setElementAt(v.elementAt(index2), index1 );
        v.setElementAt(v.elementAt(tempIndex), index2 );
        v.removeElementAt(tempIndex);
    }
}
