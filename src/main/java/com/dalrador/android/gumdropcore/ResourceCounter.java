/*
 * Tracks a spendable float budget: spend subtracts, earn adds, and reset restores the construction
 * amount. spend does no check, so the balance can go negative.
 */
package com.dalrador.android.gumdropcore;

public class ResourceCounter
{
	public float m_startingResources;
	public float m_availableResources;
	
	public ResourceCounter(float startingResources)
	{
		m_startingResources = startingResources;
		m_availableResources = startingResources;
	}
	
	public void spend(float resources)
	{
		m_availableResources -= resources;
	}
	
	public void earn(float resources)
	{
		m_availableResources += resources;
	}
	
	public void reset()
	{
		m_availableResources = m_startingResources;
	}
}
