/*
 * Keeps one ArrayList per layer, all created in the constructor. Layer numbers run from 0 to
 * numLayers - 1, and an out-of-range number throws from the array access.
 */
package com.dalrador.android.fcgeneral;

import java.util.ArrayList;
import java.util.List;

/*
 * A fixed number of lists ("layers"), each addressed by its layer number.
 */
public class FCLayeredIdList<T> {
	protected List<T>[] m_lists;
	public int m_numLayers;
	
	public FCLayeredIdList( int numLayers ) {
		m_numLayers = numLayers;
		
        // Generic arrays can't be created directly, hence the unchecked raw array:
        @SuppressWarnings("unchecked")
        List<T>[] dummyArray = new List[ numLayers ];
        m_lists = dummyArray;
        for ( int i = 0; i < numLayers; ++i ) {
			m_lists[ i ] = new ArrayList< T >();
		}
	}
	
	public void add( int layerNum, T newId ) {
		m_lists[ layerNum ].add( newId );
	}
	
	public void add( int layerNum, int position, T newId ) {
		m_lists[ layerNum ].add( position, newId );
	}
	
	public boolean remove( int layerNum, T delId ) {
		return m_lists[ layerNum ].remove( delId );
	}
	
	public boolean remove( T delId ) {
		boolean bFound = false;
		
		for ( int i = 0; i < m_numLayers; ++i ) {
			// Layers are searched from 0 upward; only the first matching element in the first
			// layer that has one is removed.
			if ( remove( i, delId ) ) {
				bFound = true;
				break;
			}
		}
		
		return bFound;
	}
	
	public void clear( int layerNum ) {
		m_lists[ layerNum ].clear();
	}
	
	public void clearAll() {
		for ( int i = 0; i < m_numLayers; ++i ) {
			clear( i );
		}
	}
	
	public List<T> getLayer( int layerNum ) {
		// Returns the layer's own list, so changes made through it change the layer.
		return m_lists[ layerNum ];
	}
	
}
