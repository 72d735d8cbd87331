/*
 * Orders bodies by squared distance from a reference point, caching each body's distance so that a
 * sort computes it once per body. Call resetComparator with the point before sorting and
 * finishedComparisons afterwards. Cached entries are keyed by the object, so if a body moves or
 * the point changes they stay stale until the cache is cleared.
 */
package com.dalrador.android.fcphysics2d.gameobjects;

import com.dalrador.android.fcgeneral.FCUtility;

import java.util.Comparator;
import java.util.HashMap;

public class FCBodyObjectDistanceComparator implements Comparator<FCBodyObject>
{
	protected float m_pointX;
	protected float m_pointY;
	
	protected HashMap<FCBodyObject, Float> m_cachedDistances;
	
	public FCBodyObjectDistanceComparator()
	{
		m_pointX = 0f;
		m_pointY = 0f;
		m_cachedDistances = new HashMap<FCBodyObject, Float>();
	}
	
	public void resetComparator(float pointX, float pointY)
	{
		// store parameters
		m_pointX = pointX;
		m_pointY = pointY;
		
		// clear cache
		m_cachedDistances.clear();
	}
	
	public float getAndCacheDistanceSquared(FCBodyObject object)
	{
		// compute distance squared
		float distanceSquared = FCUtility.getLineDistanceSquared(m_pointX, m_pointY, object.m_centerX, object.m_centerY);
		
		// add to cache
		m_cachedDistances.put(object, distanceSquared);
		
		// return
		return distanceSquared;
	}
	
	public float getDistanceSquared(FCBodyObject object)
	{
		// A body is looked up once and computed on a miss, so a body's distance is calculated at
		// most once while the cache stays uncleared.
		if(m_cachedDistances.containsKey(object))
		{
			return m_cachedDistances.get(object);
		}
		else
		{
			return getAndCacheDistanceSquared(object);
		}
	}
	
	public void finishedComparisons()
	{
		// clear cache
		m_cachedDistances.clear();
	}
	
	@Override
	public int compare(FCBodyObject object1, FCBodyObject object2)
	{
		float ds1 = getDistanceSquared(object1);
		float ds2 = getDistanceSquared(object2);
		
		// Three-way result from the squared values; two bodies at equal distance return 0.
		return ds1 < ds2 ? -1 : ds1 > ds2 ? 1 : 0;
	}
}
