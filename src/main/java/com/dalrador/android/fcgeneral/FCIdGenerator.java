/*
 * Hands out integer IDs for each category, reusing IDs that were given back before fresh ones.
 * Three maps keyed by category hold the next fresh ID, a min-heap of reclaimed IDs, and a list of
 * IDs claimed explicitly by callers. getNextId pops the smallest reclaimed ID if there is one;
 * otherwise it advances the counter past any claimed IDs. reclaimId and claimId cancel each
 * other's pending entries. A category is created the first time it is used, and a missing category
 * counts as starting from 0.
 */
package com.dalrador.android.fcgeneral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/* 
 * Class for generating and recycling object IDs.  ( Re-using IDs via the FCIdGenerator
 * is not recommended when debugging, as stack traces mean way less when the object IDs 
 * shift around. )  To get a unique ID, call getNextId.  To give an ID back to the
 * FCIdGenerator for eventual re-use, call reclaimId.
 */
public class FCIdGenerator {

    /**
     * Next fresh ID for each category; IDs below this value have been handed out unless they have
     * been reclaimed since.
     */
    private Map<Integer, Integer> m_idMap = new HashMap<Integer, Integer>(); 
    /**
     * A PriorityQueue, so remove() always yields the smallest reclaimed ID; with {7, 2} queued, 2
     * comes out first.
     */
    private Map<Integer, PriorityQueue<Integer>> m_reclaimedIdMap = new HashMap<Integer, PriorityQueue<Integer>>();
    /**
     * IDs that callers reserved with claimId; contains and remove on the ArrayList are linear
     * scans.
     */
    private Map<Integer, ArrayList<Integer>> m_claimedIdMap = new HashMap<Integer, ArrayList<Integer>>(); 
    
    public static final int CATEGORY_DEFAULT = 0;
    
    private void addNewIdCategory( int categoryId ) {
        m_idMap.put( categoryId, 0 );
    }
    
    private void addNewReclaimedCategory( int categoryId ) {
        m_reclaimedIdMap.put( categoryId, new PriorityQueue<Integer>() );
    }
    
    private void addNewClaimedCategory( int categoryId ) {
        m_claimedIdMap.put( categoryId, new ArrayList<Integer>() );
    }
    
    public int getNextId() {
        return getNextId( FCIdGenerator.CATEGORY_DEFAULT );
    }
    
    // Get the next available ID from the given category:
    public int getNextId( int categoryId ) {
        int ret;
        Integer catId = categoryId;
        
        // An empty queue is treated the same as a missing one, so the counter is used.
        if ( !m_reclaimedIdMap.containsKey( catId ) || m_reclaimedIdMap.get( catId ).size() <= 0 ) {
            if ( !m_idMap.containsKey( catId ) ) {
                addNewIdCategory( categoryId );
            }
            
            ret = m_idMap.get( catId );

            // Skip over IDs that were explicitly claimed, forgetting each claim as it is passed:
            while ( isClaimed( ret, categoryId ) ) {
                removeClaimedId( ret, categoryId );
                ++ret;
            }
            
            m_idMap.put( catId, ret + 1 );
        }
        else {
            ret = m_reclaimedIdMap.get( catId ).remove();
        }

        return ret;
    }
    
    public boolean isIdInUse( int id ) {
        return isIdInUse( id, FCIdGenerator.CATEGORY_DEFAULT );
    }
    
    public boolean isIdInUse( int id, int categoryId ) {
        boolean ret;
        
        // A claim takes precedence over a reclaim, and both are checked before the counter
        // comparison.
        if ( isClaimed( id, categoryId ) ) {
            ret = true;
        }
        else if ( isReclaimed( id, categoryId ) ) {
            ret = false;
        }
        else {
            Integer catId = categoryId;
            
            // Not officially allocated?
            if ( !m_idMap.containsKey( catId ) ) {
                ret = false;
            }
            else {
                // Or a lower ID has been allocated?
                int nextId = m_idMap.get( catId );
                // With nextId 5, the IDs 0 to 4 count as in use, and so does any negative ID.
                ret = id < nextId;
            }
        }
        
        return ret;
    }
    
    private boolean isClaimed( int id, int categoryId ) {
        Integer catId = categoryId;
        boolean ret;

        if ( !m_claimedIdMap.containsKey( catId ) ) {
            ret = false;
        }
        else {
            ArrayList<Integer> claimedIdList = m_claimedIdMap.get( catId );
            ret = claimedIdList.contains( id );
        }

        return ret;
    }

    private boolean isReclaimed( int id, int categoryId ) {
        Integer catId = categoryId;
        boolean ret;
        
        if ( !m_reclaimedIdMap.containsKey( catId ) ) {
            ret = false;
        }
        else {
            PriorityQueue<Integer> reclaimedIdList = m_reclaimedIdMap.get( catId );
            ret = reclaimedIdList.contains( id );
        }
        
        return ret;
    }
    
    public void reclaimId( int id ) {
        reclaimId( id, FCIdGenerator.CATEGORY_DEFAULT );
    }
    
    public void reclaimId( int id, int categoryId ) {
        Integer catId = categoryId;
        Integer idInt = id;
        
        // Check to see if it's claimed first:
        if ( m_claimedIdMap.containsKey( catId ) ) {
            ArrayList<Integer> claimedIdList = m_claimedIdMap.get( catId );
            
            // If so, no need to reclaim it:
            if ( claimedIdList.contains( idInt ) ) {
                // idInt is boxed so that ArrayList.remove(Object) removes the value rather than
                // the element at index id.
                claimedIdList.remove( idInt );
                return;
            }
        }
        
        if ( !m_reclaimedIdMap.containsKey( catId ) ) {
            addNewReclaimedCategory( categoryId  );
        }
        
        // Reclaiming the same ID twice queues it twice, so getNextId can return it twice.
        m_reclaimedIdMap.get( catId ).add( id );
    }
    
    public void claimId( int id ) {
        claimId( id, FCIdGenerator.CATEGORY_DEFAULT );
    }
    
    public void claimId( int id, int categoryId ) {
        Integer catId = categoryId;
        Integer idInt = id;

        // Check to see if it's reclaimed first:
        if ( m_reclaimedIdMap.containsKey( catId ) ) {
            PriorityQueue<Integer> reclaimedIdList = m_reclaimedIdMap.get( catId );
            
            // If so, no need to claim it:
            if ( reclaimedIdList.contains( idInt ) ) {
                // Claiming an ID that was reclaimed only takes it out of the queue; nothing is
                // added to the claimed list.
                reclaimedIdList.remove( idInt );
                return;
            }
        }

        if ( !m_claimedIdMap.containsKey( catId ) ) {
            addNewClaimedCategory( categoryId );
        }
        
        m_claimedIdMap.get( catId ).add( id );
    }
    
    private void removeClaimedId( int id, int categoryId ) {
        Integer catId = categoryId;

        if ( m_claimedIdMap.containsKey( catId ) ) {
            ArrayList<Integer> claimedIdList = m_claimedIdMap.get( catId );
            // Integer.valueOf selects remove(Object), not remove(int index).
            claimedIdList.remove( Integer.valueOf( id ) );
        }
    }
    
    public void reset() {
        reset( FCIdGenerator.CATEGORY_DEFAULT );
    }
    
    /**
     * Removing the category's entries means its next getNextId starts again from 0 with no
     * reclaimed or claimed IDs.
     */
    public void reset( int categoryId ) {
        Integer catId = categoryId;
        
        if ( m_idMap.containsKey( catId ) ) {
            m_idMap.remove( catId );
        }
        
        if ( m_reclaimedIdMap.containsKey( catId ) ) {
            PriorityQueue<Integer> reclaimedIdList = m_reclaimedIdMap.remove( catId );
            reclaimedIdList.clear();
        }
        
        if ( m_claimedIdMap.containsKey( catId ) ) {
            ArrayList<Integer> claimedIdList = m_claimedIdMap.remove( catId );
            claimedIdList.clear();
        }
    }
    
    public void resetAll() {
        // The union is needed because a category can appear in only one map, for example one that
        // has only been claimed in.
        Set<Integer> categoryIds = new HashSet<Integer>();
        
        categoryIds.addAll( m_idMap.keySet() );
        categoryIds.addAll( m_reclaimedIdMap.keySet() );
        categoryIds.addAll( m_claimedIdMap.keySet() );
        
        Iterator<Integer> idIter = categoryIds.iterator();
        while ( idIter.hasNext() ) {
            Integer categoryId = idIter.next();
            reset( categoryId );
        }
    }
}
