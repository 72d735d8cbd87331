/*
 * A FrameLayout whose child overlay views are shown or hidden by resource ID. Every visibility
 * change and redraw request is passed to the owning Activity's runOnUiThread, so these methods can
 * be called from a thread other than the UI thread. One transient overlay is tracked at a time,
 * and showing a new one hides the one before it. Persistent overlays are kept in a list until they
 * are cleared one at a time or all together.
 */
package com.dalrador.android.fcgeneral;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class FCOverlayLayout extends FrameLayout {
	// HUD and such, for an overlay on the screen:
	protected Activity m_gameActivity;
	protected View m_transientOverlay;
	protected ArrayList< View > m_persistentOverlays;
	
    
    public FCOverlayLayout( Context context ) {
        super( context );
        
        initializeLayout( context );
    }
    
    public FCOverlayLayout( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        
        initializeLayout( context );
    }

    public FCOverlayLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
        
        initializeLayout( context );
    }
    
    protected void initializeLayout( Context context ) {
        // The context is expected to be the owning Activity, used for UI-thread work:
        m_gameActivity = (Activity)context;
        m_persistentOverlays = new ArrayList<View>();
        m_transientOverlay = null;
    }
    
    /**
     * Called off the UI thread, the change is posted and happens later, not before this returns.
     */
    protected void setVisibility( final View view, final int visibility ) {
    	Runnable r = new Runnable() {
    		public void run() {
    			view.setVisibility( visibility );
    		}
    	};
    	
    	m_gameActivity.runOnUiThread( r );
    }
    
    protected void invalidateOverlayLayout() {
    	final FCOverlayLayout layout = this;
    	Runnable r = new Runnable() {
    		public void run() {
    			layout.invalidate();
    		}
    	};
    	
    	m_gameActivity.runOnUiThread( r );
    }
    
    protected void hideOverlay( int resource ) {
        // The resource must name a view inside this layout; a null result only fails later, when
        // the posted Runnable runs.
        View view = findViewById( resource );
        hideOverlay( view );
    }
    
    protected void hideOverlay( View view ) {
        setVisibility( view, View.GONE );
    }
    
    protected void showOverlay( int resource ) {
        View view = findViewById( resource );
        showOverlay( view );
    }
    
    protected void showOverlay( View view ) {
        setVisibility( view, View.VISIBLE );
    }
    
    // Convenience function for showing a special temporary overlay:
    protected void showTransientOverlay( int resource ) {
        // The previous transient overlay is hidden first; if it is the same view, the hide is
        // issued before the show, so the view ends up visible.
        clearTransientOverlay();
        
        View view = findViewById( resource );
        showOverlay( view );
        
        m_transientOverlay = view;
        invalidateOverlayLayout();
    }
    
    // This hides the above overlay and resets it to null:
    public void clearTransientOverlay() {
        if ( m_transientOverlay != null ) {
            hideOverlay( m_transientOverlay );
            m_transientOverlay = null;
            
            invalidateOverlayLayout();
        }
    }
    
    // Convenience function for showing a special persistent overlay:
    protected void showPersistentOverlay( int resource ) {
        View view = findViewById( resource );
        showOverlay( view );
        
        // The contains check stops a view from being tracked twice when it is shown twice.
        if ( !m_persistentOverlays.contains( view ) ) {
        	m_persistentOverlays.add( view );
        }
        
        invalidateOverlayLayout();
    }
    
    // This hides the given persistent overlay and stops tracking it:
    protected void clearPersistentOverlay( int resource ) {
        View view = findViewById( resource );
        hideOverlay( view );
        
        if ( m_persistentOverlays.contains( view ) ) {
        	m_persistentOverlays.remove( view );
        }
        
        invalidateOverlayLayout();
    }
    
    public void clearPersistentOverlays() {
    	// Every tracked view is hidden before the list is emptied; untracked views shown through
    	// showOverlay are left as they are.
    	for ( int i = 0, limit = m_persistentOverlays.size(); i < limit; ++i ) {
    		hideOverlay( m_persistentOverlays.get( i ) );
    	}
    	m_persistentOverlays.clear();
    	
    	invalidateOverlayLayout();
    }
}
