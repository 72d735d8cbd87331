package com.dalrador.android.fcgeneral;

import com.dalrador.android.fcgeneral.activities.FCGameActivity;

/*
 * FCGameHUD expects to be put into the FCOverlayLayout (or other UI elements) by
 * whatever's using/extending it.
 */
public class FCGameHUD {
    protected FCGameActivity m_gameActivity;
    protected FCOverlayLayout m_gameOverlay;

    /**
     * initializeButtons runs during construction, so overrides run before any subclass fields are
     * set.
     */
    public FCGameHUD( FCGameActivity gameActivity, FCOverlayLayout gameOverlay ) {
        m_gameActivity = gameActivity;
        m_gameOverlay = gameOverlay;
        
        initializeButtons();
    }
    
    protected void initializeButtons() {
    	
    }

}
