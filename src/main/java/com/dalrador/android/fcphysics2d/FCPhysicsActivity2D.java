package com.dalrador.android.fcphysics2d;

import android.graphics.Rect;
import android.os.Bundle;

import com.dalrador.android.fcgeneral.FCGameClock;
import com.dalrador.android.fcgeneral.FCGameHUD;
import com.dalrador.android.fcgeneral.FCOverlayLayout;
import com.dalrador.android.fcgeneral.FCUtility;
import com.dalrador.android.fcgeneral.activities.FCGameActivity;

import java.util.ArrayList;

// The base activity class for 2D physics games.
public abstract class FCPhysicsActivity2D
  extends FCGameActivity
{
  /**
   * Not assigned or read by any code in this class; clipping is handled by the surface's own clip
   * settings.
   */
  public Rect m_clipRect;
  
  public FCPhysicsSurface2D m_gameSurface;
  public FCGameClock m_gameClock;
  public FCOverlayLayout m_overlay;
  public FCPhysicsWorld2D m_gameWorld;
  public FCPhysicsViewport2D m_gameViewport;
  public FCGameHUD m_gameHUD;
  
  public FCPhysicsThread2D m_gameThread;
  
  // Flagged when a world is loaded or unloaded
  private boolean m_worldLoaded;
  
  // Event queue for running events on game thread
  protected ArrayList<Runnable> m_eventQueue;
  
  // Quick definition for debug logging
  public final static boolean s_debugLogging = false;
  
  // Definition used to display debug overlay. 
  public final static boolean s_debugOverlay = false;
  
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    // Must run first; the layout must already be set by the base class for the findViewById calls
    // below to resolve.
    super.onCreate( savedInstanceState );

    // Initialize world state
    m_worldLoaded = false;
    
    // Initialize event queue
    m_eventQueue = new ArrayList<Runnable>();
    
    // Initialize viewport object
    int displayWidth = FCUtility.getDisplayWidth( this );
    int displayHeight = FCUtility.getDisplayHeight( this );
    float displayDensity = FCUtility.getDisplayDensity( this );
    // The viewport is built before the surface lookup because the surface reads
    // m_gameViewport.m_displayRect during every draw.
    m_gameViewport = new FCPhysicsViewport2D( displayWidth, displayHeight, displayDensity );
    
    // Initialize game surface
    m_gameSurface = (FCPhysicsSurface2D)findViewById( supplyGameSurfaceId() );
    
    // Initialize game clock
    m_gameClock = this.supplyGameClock();
    
    // Intialize overlay
    m_overlay = getOverlayLayout();
    
    // Initialize HUD
    m_gameHUD = supplyGameHUD( this, m_overlay );
    
    // Set default clip mode
    setClipMode( FCPhysicsSurface2D.CLIP_MODE_NONE );
  }

  // Enables debug overlay
  protected void enableDebugOverlay()
  {
    
  }
  
  /**
   * Forwards to the surface, so it must not be called before onCreate has looked the surface up.
   */
  public void setClipMode( int mode )
  {
    m_gameSurface.setClipMode( mode );
  }
  
  public void setCustomClip( int left, int top, int right, int bottom )
  {
    m_gameSurface.setCustomClip( left, top, right, bottom );
  }
  
  public void setCustomClipFullDrawFrequency( int frequency )
  {
    m_gameSurface.setCustomClipFullDrawFrequency( frequency );
  }
    
  // Returns the game overlay layout.
  // Returns null if no overlay ID is supplied.
  protected FCOverlayLayout getOverlayLayout()
  {
    // Call into the activity to supply the ID of the game's
    // overlay.
    int overlayId = supplyOverlayId();
    
    // An id of 0 means the layout has no overlay, so the HUD factory is then handed null.
    if( overlayId != 0 )
    {
      return (FCOverlayLayout)findViewById( overlayId );  
    }
    else
    {
      return null;
    }
  }
  
  // Returns an enabled game HUD.
  // Returns null by default.
  protected FCGameHUD supplyGameHUD( FCGameActivity gameActivity, FCOverlayLayout gameOverlay )
  {
    return null;
  }
  
  protected FCGameClock supplyGameClock()
  {
    return new FCGameClock();
  }
    
  // Returns a string specifying the
  // starting viewport position.
  // By default will be set to "initial" state.
  protected String supplyStartingViewportPosition()
  {
    return "initial";
  }
  
  // Override to set up initial objects.
  protected abstract void setInitialGameState();
  
  // Can be used to test sprite loading and drawing. 
  protected void drawTest()
  {
  }
  
  // Supply the R.id pointing to the game's surface object
  // within the application's R.layout
  protected abstract int supplyGameSurfaceId();
  
  // Supply the R.id pointing to the game's overlay layout object
  // within the application's R.layout.
  // Return 0 if the game layout does not have an overlay.
  protected abstract int supplyOverlayId();
  
  /**
   * Called from any thread; the lock pairs with getNextQueuedEvent so events run on the game
   * thread in the order they were added.
   */
  public void runOnGameThread( Runnable event )
  {
    synchronized( m_eventQueue )
    {
      m_eventQueue.add( event );
    }
  }
  
  // Defines a standard way to activate and prepare a new world.
  public void loadGameWorld( final FCPhysicsWorld2D gameWorld )
  {
    // World binding runs on the game thread so it never changes m_gameWorld in the middle of an
    // update or draw.
    Runnable loadWorldRunnable =
      new Runnable()
      {
        @Override
        public void run(){
          // m_gameWorld is set before binding so onWorldLoaded and the next frame both see the new
          // world.
          m_gameWorld = gameWorld;
          
          m_gameViewport.bindToWorld( FCPhysicsActivity2D.this, gameWorld );
          
          m_gameSurface.bindGraphicsToWorld( gameWorld );
          
          onWorldLoaded( gameWorld );
          
          // Flag set last, so isWorldLoaded only reports true after every bind step and the
          // callback have finished.
          m_worldLoaded = true;
        }
      };
    
    runOnGameThread( loadWorldRunnable );
  }
  
  public void unloadGameWorld()
  {
    Runnable unloadWorldRunnable =
      new Runnable()
      {
        @Override
        public void run(){
          
          // Kept in a local because the surface and callback still need the outgoing world after
          // the field is cleared.
          FCPhysicsWorld2D gameWorld = m_gameWorld;
          
          // Cleared first so the draw code falls back to a black screen instead of using a world
          // being unbound.
          m_gameWorld = null;
          
          m_gameViewport.unbindFromWorld();
          
          m_gameSurface.unbindGraphicsFromWorld( gameWorld );
          
          onWorldUnloaded( gameWorld );
          
          m_worldLoaded = false;
        }
      };
    
    runOnGameThread( unloadWorldRunnable );
  }
  
  // Override to subscribe to world load/unload events.
  // This function is called directly after viewport and
  // m_gameWorld is changed.
  protected void onWorldLoaded( FCPhysicsWorld2D world )
  {}
  
  // Override to subscribe to world load/unload events.
  // This function is called directly after viewport
  // and m_gameWorld are unbound.
  protected void onWorldUnloaded( FCPhysicsWorld2D world )
  {}
  
  public boolean isWorldLoaded()
  {
    return m_worldLoaded;
  }
  
  // Override to subscribe to world update event.
  // This is triggered at the end of the world's
  // update cycle.
  protected void onWorldUpdated()
  {}
  
        
  private void bindGameThread()
  {
    // Guards against starting a second loop if onResume runs again without a matching onPause.
    if( m_gameThread == null )
    {
      m_gameThread = new FCPhysicsThread2D( this );
      m_gameThread.start();
    }
  }
  
  private void unbindGameThread()
  {
    FCPhysicsThread2D thread = m_gameThread;
    if( thread != null )
    {
      // Field cleared before waiting so a later bindGameThread starts a fresh thread.
      m_gameThread = null;
      thread.terminate();
      boolean retry = true;
      // join is retried until it succeeds, so onPause never returns while the old loop can still
      // touch the surface or world.
      while( retry )
      {
        try
        {
          thread.join();
          retry = false;
        }
        catch( InterruptedException e ) {}
      }
    }
  }
  
  // Retrieves the next queued event to run on the game thread.
  public Runnable getNextQueuedEvent()
  {
    // Same lock as runOnGameThread; removing index 0 gives first-in, first-out order, and null
    // means the queue is empty.
    synchronized( m_eventQueue )
    {
      int numEvents = m_eventQueue.size();
      
      if( numEvents > 0 )
      {
        return m_eventQueue.remove( 0 );
      }
      else
      {
        return null;
      }
    }
  }
  
  // Overridden methods to pause and resume
  // the game loop at the appropriate time. 
  @Override
  protected void onPause()
  {
    super.onPause();
    
    m_gameSurface.setKeepScreenOn( false );
    
    // Blocks until the loop has exited, so nothing draws after the activity pauses.
    unbindGameThread();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    
    m_gameSurface.setKeepScreenOn( true );
    
    bindGameThread();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    
    FCPhysicsWorld2D gameWorld = m_gameWorld;
    if( gameWorld != null )
    {
      // Runs on the UI thread directly, unlike onRestart, which sends the rebind to the game
      // thread.
      m_gameSurface.unbindGraphicsFromWorld( gameWorld );
    }
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    
    if( m_soundManager != null )
    {
      m_soundManager.releaseResources();
    }
  }
  
  @Override
  protected void onRestart()
  {
    super.onRestart();
    
    // Request a graphics rebind from the game thread
    // so we don't create a concurrency issue with
    // the graphics lock.
    Runnable restartRunnable =
      new Runnable()
      {
        @Override
        public void run()
        {
          FCPhysicsWorld2D gameWorld = m_gameWorld;
          if( gameWorld != null )
          {
            m_gameSurface.bindGraphicsToWorld( gameWorld );
          }
        }
      };
        
    // Pairs with the unbind in onStop, restoring graphics after the activity comes back from being
    // stopped.
    runOnGameThread( restartRunnable );
  }
}
