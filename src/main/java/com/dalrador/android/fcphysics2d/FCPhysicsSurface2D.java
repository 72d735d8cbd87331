package com.dalrador.android.fcphysics2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalrador.android.fcgeneral.FCLayeredIdList;
import com.dalrador.android.fcphysics2d.drawable.FCDrawable2D;

import java.util.List;

// View for drawing all in game objects onto the screen.
// NOTE: Drawing is driven by the game thread, which
// calls onDraw() with the canvas locked from the
// surface holder.
public class FCPhysicsSurface2D
  extends SurfaceView
  implements SurfaceHolder.Callback
{
  /**
   * Number of past frames whose custom clips are merged in buffered mode; a full draw also lasts
   * this many frames plus one.
   */
  public static final int NUM_CLIP_BUFFERS = 3;
  
  public static final int CLIP_MODE_NONE = 0;
  public static final int CLIP_MODE_VIEWPORT = 1;
  public static final int CLIP_MODE_CUSTOM = 2;
  /**
   * In this mode the clip is widened to cover the previous clips as well, so content left by
   * earlier frames gets repainted.
   */
  public static final int CLIP_MODE_CUSTOM_BUFFERED = 3;
  
  public boolean m_surfaceReady;
  // Type of clip to perform:
  // 0 = None
  // 1 = Viewport
  // 2 = Custom
  // 3 = Custom (buffered)
  protected int m_clipMode;
  protected Rect m_customClip;
  protected Rect[] m_prevCustomClips;
  /**
   * 0 turns periodic full draws off; with N, a full draw starts on every N+1th frame, e.g. N=4
   * gives frames 5, 10, 15.
   */
  protected int m_customClipFullDrawFrequency;
  protected boolean m_fullDrawRequested;
  protected int m_fullDrawCounter;
  protected int m_customClipFullDrawCounter;
  
  protected FCPhysicsActivity2D m_gameActivity;

  public FCPhysicsSurface2D( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
    
    initializeSurface( context );
  }
  
  public FCPhysicsSurface2D( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    
    initializeSurface( context );
  }
  
  public FCPhysicsSurface2D( Context context )
  {
    super( context );
    
    initializeSurface( context );
  }
  
  protected void initializeSurface( Context context )
  {
    // Save off reference to containing activity.
    m_gameActivity = (FCPhysicsActivity2D)context;
    
    // Flagged when the surface is ready to be drawn on
    m_surfaceReady = false;
    
    m_fullDrawRequested = false;
    m_fullDrawCounter = 0;
    m_clipMode = CLIP_MODE_NONE;
    m_customClip = new Rect( 0, 0, 0, 0 );
    m_prevCustomClips = new Rect[NUM_CLIP_BUFFERS];
    for( int i = 0; i < NUM_CLIP_BUFFERS; ++i )
    {
      m_prevCustomClips[i] = new Rect( 0, 0, 0, 0 );
    }
    m_customClipFullDrawFrequency = 0;
    m_customClipFullDrawCounter = 0;
    
    // Add callback to surface holder
    this.getHolder().addCallback( this );
  }
  
  public void setClipMode( int mode )
  {
    m_clipMode = mode;
  }
  
  public void setCustomClip( int left, int top, int right, int bottom )
  {
    m_customClip.set( left, top, right, bottom );
  }
  
  // NOTE: A full draw performs a redraw of the entire screen,
  // even when not using a clip.
  public void setCustomClipFullDrawFrequency( int frequency )
  {
    m_customClipFullDrawFrequency = frequency;
  }
  
  // NOTE: A full draw performs a redraw of the entire screen,
  // even when not using a clip.
  public void requestFullDraw()
  {
    m_fullDrawRequested = true;
    // Resetting the counter restarts the full draw run even if one is already in progress.
    m_fullDrawCounter = 0;
  }
  
  // Called loosely by the system whenever the surface changes
  @Override
  public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
  {
  }

  // Called when the surface is first created and the canvas is ready to be drawn to
  @Override
  public void surfaceCreated( SurfaceHolder holder )
  {
    // Flag surface as ready to be drawn on
    m_surfaceReady = true;
  }

  // Called when the surface is destroyed and the canvas can no longer be accessed
  @Override
  public void surfaceDestroyed( SurfaceHolder holder )
  {
    m_surfaceReady = false;
  }
  
  protected void bindGraphicsToWorld( FCPhysicsWorld2D world )
  {
    // do nothing
  }
  
  protected void unbindGraphicsFromWorld( FCPhysicsWorld2D world )
  {
    // do nothing
  }
    
  // Draws everything in the game layer onto the canvas.
  // NOTE: Call from the game loop assuming the surface
  // is ready to be drawn on via canvas.
  @Override
  protected void onDraw( Canvas canvas )
  {
    // Read once so the whole frame uses one world even if the game thread swaps it between events.
    FCPhysicsWorld2D gameWorld = m_gameActivity.m_gameWorld;
    
    if( gameWorld != null )
    {
      FCPhysicsViewport2D viewport = m_gameActivity.m_gameViewport;
      
      if( m_customClipFullDrawFrequency != 0 )
      {
        // The counter climbs from 0 up to the frequency, then fires and resets.
        if( m_customClipFullDrawCounter == m_customClipFullDrawFrequency )
        {
          requestFullDraw();
          m_customClipFullDrawCounter = 0;
        }
        else
        {
          ++m_customClipFullDrawCounter;
        }
      }
      
      // Clear any full draw request flag
      if( m_fullDrawRequested )
      {
        ++m_fullDrawCounter;
        
        // REPLACE drops any clip left over from the previous frame, so the whole display is
        // redrawn.
        canvas.clipRect( m_gameActivity.m_gameViewport.m_displayRect, Region.Op.REPLACE );
        
        // On full draw request, clear the full draw request
        // flag after so many counts (just to ensure the surface
        // is made clear).
        if( m_fullDrawCounter > NUM_CLIP_BUFFERS )
        {
          m_fullDrawRequested = false;
        }
      }
      else if( CLIP_MODE_NONE == m_clipMode )
      {
        canvas.clipRect( m_gameActivity.m_gameViewport.m_displayRect, Region.Op.REPLACE );
      }
      
      // Apply the viewport fitting onto the canvas.
      synchronized( viewport )
      {
        // Locked on the viewport so its fields are not changed partway through applying the
        // transform.
        viewport.applyViewportTransform( canvas );
      }
      
      Rect clip = null; 
      
      // If no full draw request to happen, perform
      // viewport or custom clip (if applicable).
      if( !m_fullDrawRequested )
      {
        // Clip to only the game content within the current
        // application viewport (from the app's viewport manager).
        if( CLIP_MODE_VIEWPORT == m_clipMode )
        {
          // These coordinates are applied after the viewport transform, so they are in world
          // space, not screen pixels.
          int viewX = viewport.m_viewportX;
          int viewY = viewport.m_viewportY;
          int viewR = viewX + viewport.m_viewportWidth;
          int viewB = viewY + viewport.m_viewportHeight;
          canvas.clipRect(
              viewX,
              viewY,
              viewR,
              viewB,
              Region.Op.REPLACE );
        }
        else if( CLIP_MODE_CUSTOM == m_clipMode )
        {
          canvas.clipRect( m_customClip, Region.Op.REPLACE );
        }
        else if( CLIP_MODE_CUSTOM_BUFFERED == m_clipMode )
        {
          // Clip to the union of the current custom clip and the
          // buffered clips of the previous frames, so areas drawn
          // in recent frames are redrawn as well.
          
          int l;
          int t;
          int r;
          int b;
            
          // Calculate maximum buffered clips area
          l = m_customClip.left;
          t = m_customClip.top;
          r = m_customClip.right;
          b = m_customClip.bottom;
          
          // Takes the bounding box of the current clip and the past clips, e.g. current
          // (10,10,20,20) and past (5,15,30,18) give (5,10,30,20).
          for( int i = 0; i < NUM_CLIP_BUFFERS; ++i )
          {
            clip = m_prevCustomClips[i];
            
            if( clip.left < l )
              l = clip.left;
            if( clip.top < t )
              t = clip.top;
            if( clip.right > r )
              r = clip.right;
            if( clip.bottom > b )
              b = clip.bottom;
          }
          
          // Set the canvas's clip
          canvas.clipRect( l, t, r, b, Region.Op.REPLACE );
        }
      }
      
      // Update custom clip(s):
      
      // Shift all the previous target clip rects back one spot.
      for( int i = 0; i < NUM_CLIP_BUFFERS - 1; ++i )
      {
        // Runs every frame in every clip mode, so buffered mode starts with up to date history
        // once it is switched on.
        m_prevCustomClips[i].set( m_prevCustomClips[i + 1] );
      }
      
      // Store the current clip rect into the last slot of the buffer.
      m_prevCustomClips[NUM_CLIP_BUFFERS - 1].
          set(
              m_customClip );
      
      // Draw the background within the fit of the current perspective
      if( gameWorld.m_useBackgroundColor )
      {
        canvas.drawColor( gameWorld.m_backgroundColor );
      }
      
      Bitmap backgroundBitmap = gameWorld.m_backgroundBitmap;
      if( backgroundBitmap != null )
      {
        canvas.drawBitmap( backgroundBitmap, 0.0f, 0.0f, null );
      }
      
      // Draw the list of drawable items
      FCLayeredIdList<FCDrawable2D> drawables = gameWorld.m_drawables;
      // Locked so the layer lists cannot change while they are drawn; layers are drawn in index
      // order, so higher layers appear on top.
      synchronized( drawables )
      {
        int numLayers = drawables.m_numLayers;
        for( int i = 0; i < numLayers; ++i )
        {
          List<FCDrawable2D> list = drawables.getLayer( i );
          int numDrawables = list.size();
          
          for( int j = 0; j < numDrawables; ++j )
          {
            list.get( j ).draw( canvas );
          }
        }
      }
    }
    else
    {
      // Clear canvas
      canvas.drawColor( Color.BLACK );
    }
  }
}
