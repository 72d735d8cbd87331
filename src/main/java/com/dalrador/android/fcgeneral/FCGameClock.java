/*
 * Adds up elapsed time from deltas the caller passes in, in the caller's own unit; resetting sets
 * the total back to zero.
 */
package com.dalrador.android.fcgeneral;

public class FCGameClock {
    public long m_elapsedTime;
    
    public FCGameClock() {
        resetElapsedTime();
    }
    
    public void resetElapsedTime() {
        m_elapsedTime = 0;
    }
    
    public void addElapsedTime( long timeDelta ) {
        m_elapsedTime += timeDelta;
    }
    
    public long getElapsedTime() {
        return m_elapsedTime;
    }
    
}
