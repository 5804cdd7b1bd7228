/* Stand-in for the outside library type com.ralnoro.MissingValues: only the members this project calls. */
package com.ralnoro;

/** A cell value that stands for a missing value. */
public class MissingValues implements java.io.Serializable
{
}
