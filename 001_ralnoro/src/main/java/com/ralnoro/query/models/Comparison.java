package com.ralnoro.query.models;

/**
* The Comparison interface allows multiple implementations of sort algorithm
* to be generated.
*/
public interface Comparison
{

   /**
	* The compare method.
    *
    * @param obj1 first object
    * @param obj2 second object
    * @return the result of comparing obj1 with obj2
	*
    */
	public int compare(Object obj1, Object obj2);
}
