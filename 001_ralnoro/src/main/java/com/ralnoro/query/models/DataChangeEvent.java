/*
 * Accumulates changed areas as OR-ed bit flags and answers whether one area, or only it, changed.
 */
package com.ralnoro.query.models;

public class DataChangeEvent
{
	private int m_areasChanged = 0;

	public void addChanges(int area)
	{
		m_areasChanged |= area;
	}

	public boolean didThisAreaChange(int area)
	{
		return (m_areasChanged & area) != 0;
	}
	public boolean didOnlyThisAreaChange(int area)
	{
		return m_areasChanged == area;
	}
}
