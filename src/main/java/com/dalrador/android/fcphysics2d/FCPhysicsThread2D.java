package com.dalrador.android.fcphysics2d;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.dalrador.android.fcgeneral.touchscreen.FCTouchHandler;

public class FCPhysicsThread2D
  extends Thread
{
  // Game flagged for shutdown if not true
  private volatile boolean m_canRun;
  
  // Reference to the activity holding the view and touch handler.
  private FCPhysicsActivity2D m_gameActivity;

  // Reference used for drawing.
  private FCPhysicsSurface2D m_gameSurface;
  
  public FCPhysicsThread2D( FCPhysicsActivity2D gameActivity )
  {
    m_gameActivity = gameActivity;
    
    // Flag the game for running here, not in run(), so a terminate() that comes before the thread
    // starts is not lost.
    m_canRun = true;
    
    m_gameSurface = gameActivity.m_gameSurface;
    
    setName( "GameThread2D" );
  }
  
  private void showFpsText( final TextView textView, final float fps )
  {
    Runnable fpsRunnable = new Runnable() {
      @Override
      public void run() {
        // Sent to the UI thread, because a TextView may only be changed from that thread.
        textView.setText( "FPS: " + fps );
      }};
        
    m_gameActivity.runOnUiThread( fpsRunnable );
  }
  
  @Override
  public void run()
  {
    FCPhysicsSurface2D gameSurface = m_gameSurface;
    
    // Reference used for drawing.
    SurfaceHolder gameHolder = gameSurface.getHolder();
    
    // Reference to the touch handler to handle input gestures from user.
    FCTouchHandler touchHandler = m_gameActivity.m_touchHandler;
    
    // Get initial timestamp
    long prevTime = System.currentTimeMillis();

    // Game loop
    while( m_canRun )
    {
      // Get current timestamp.
      long currTime = System.currentTimeMillis();
      
      // Determine elapsed time since previous frame was drawn.
      long elapsedTime = currTime - prevTime;
      prevTime = currTime;
      
      // Wait to proceed until at least one millisecond has passed
      if( elapsedTime > 0 )
      {   
        // Handle queued events, then update and draw the world
        // if the surface is ready.
        Runnable nextEvent;
        
        // The clock advances even on frames that are skipped because the surface is not ready.
        m_gameActivity.m_gameClock.addElapsedTime( elapsedTime );
        
        // Process queued events.
        boolean processEvents = true;
        boolean surfaceReady = false;
        // The queue is drained fully before each update, so load and unload events take effect
        // before the world is stepped.
        while( processEvents )
        {
          nextEvent = m_gameActivity.getNextQueuedEvent();
          
          if( nextEvent != null )
          {
            // Run the gathered event on game thread.
            nextEvent.run();
          }
          else
          {
            processEvents = false;
            surfaceReady = gameSurface.m_surfaceReady;
            
            // Sleep briefly and skip this frame if the surface
            // is not ready yet (no queued events left at this point).
            if( !surfaceReady )
            {
              try
              {
                // Only this sleep limits the loop speed while the surface is missing; once ready,
                // frames run with no frame limit.
                Thread.sleep( 50 );
              }
              catch( Exception e )
              {
                // sleep interrupted.
              }
            }
          }
        }
        
        if( surfaceReady )
        {
          // Read after the events have run, so a world loaded this pass is updated in the same
          // frame.
          FCPhysicsWorld2D gameWorld = m_gameActivity.m_gameWorld;
          if( gameWorld != null )
          {
            // Update game objects.
            gameWorld.updateWorldState( m_gameActivity, elapsedTime );
          }
          
          // Slightly hackish way of notifying the touch
          // handler that the world has finished updating.
          if( touchHandler != null )
          {
            touchHandler.onWorldUpdated();
          }
          
          m_gameActivity.onWorldUpdated();
          
          // Redraw the frame of animation.
          Canvas gameCanvas = null;
          try
          {
            // Fetch canvas, lock holder, and draw graphics
            gameCanvas = gameHolder.lockCanvas();
            synchronized( gameHolder )
            {
              gameSurface.onDraw( gameCanvas );
            }
          }
          finally
          {
            // Posting only a non-null canvas keeps every successful lock paired with an unlock
            // even if onDraw throws.
            if( gameCanvas != null )
            {
              // Draw the surface and release lock
              // (ensuring we always have a releasable canvas).
              gameHolder.unlockCanvasAndPost( gameCanvas );
            }
          }
        }
      }
    }
  }
      
  // Flags the game loop to stop running.
  public void terminate()
  {
    // Only ends the loop after its current pass, which may still include a 50 ms sleep; callers
    // join to wait for it.
    m_canRun = false;
  }
}
