/*
 * Keeps one offscreen Bitmap and a Canvas that draws into it. createNewImage has to run before any
 * copy or draw call, because the canvas is null until then, and each call replaces both the bitmap
 * and the canvas. Copies, shapes and tiles are all drawn onto the current bitmap. Two reusable
 * Rect fields serve the int-coordinate copies and the tiling, so those calls allocate no
 * rectangles.
 */
package com.dalrador.android.fcgeneral;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

public class FCImageCreator {
	
	Bitmap m_bitmap;
	Canvas m_canvas;
	/**
	 * Scratch rectangles overwritten by each int-based copyBitmap and by each tile in tileRegion.
	 */
	Rect m_srcRect, m_dstRect;
	
	public FCImageCreator() {
		m_bitmap = null;
		m_srcRect = new Rect();
		m_dstRect = new Rect();
	}
	
	public void createNewImage( int width, int height, boolean bAlphaChannel ) {
		Bitmap.Config bitmapConfig;
		
		// ARGB_8888 stores 4 bytes per pixel with alpha; RGB_565 stores 2 bytes and has no alpha.
		if ( bAlphaChannel ) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		else {
			bitmapConfig = Bitmap.Config.RGB_565;
		}
		
		createNewImage( width, height, bitmapConfig );
	}
	
	public void createNewImage( int width, int height, Bitmap.Config bitmapConfig ) {
		m_bitmap = Bitmap.createBitmap( width, height, bitmapConfig );
		m_canvas = new Canvas( m_bitmap );
	}
	
	public Bitmap getImage() {
		return m_bitmap;
	}
	
	public Canvas getCanvas() {
		return m_canvas;
	}
	
	public void copyBitmap( Bitmap srcBitmap,
			                int srcLeft, int srcTop, int srcRight, int srcBottom,
			                int dstLeft, int dstTop, int dstRight, int dstBottom ) {
		copyBitmap( srcBitmap, null,
					srcLeft, srcTop, srcRight, srcBottom,
					dstLeft, dstTop, dstRight, dstBottom );
	}
	
	public void copyBitmap( Bitmap srcBitmap, Paint pt,
			                int srcLeft, int srcTop, int srcRight, int srcBottom,
			                int dstLeft, int dstTop, int dstRight, int dstBottom ) {
		// Right and bottom are exclusive, and the source area is scaled to fill the destination
		// area.
		m_srcRect.set( srcLeft, srcTop, srcRight, srcBottom );
		m_dstRect.set( dstLeft, dstTop, dstRight, dstBottom );
		
		m_canvas.drawBitmap( srcBitmap, m_srcRect, m_dstRect, pt );
	}

	public void copyBitmap( Bitmap srcBitmap, Rect srcRect, Rect dstRect ) {
		copyBitmap( srcBitmap, srcRect, dstRect, null );
	}
	
	public void copyBitmap( Bitmap srcBitmap, Rect srcRect, Rect dstRect, Paint pt ) {
		// The caller's Rect objects are drawn with directly, so the internal ones stay this
		// creator's own and later int-based copies and tiles never write into the caller's.
		m_canvas.drawBitmap( srcBitmap, srcRect, dstRect, pt );
	}

	public void drawCircle( float cx, float cy, float radius, Paint paint ) {
		m_canvas.drawCircle( cx, cy, radius, paint );
	}
	
	public void drawColor( int color ) {
		m_canvas.drawColor( color );
	}
	
	public void drawPath( Path path, Paint paint ) {
		m_canvas.drawPath( path, paint );
	}
	
	public void tileRegion( Bitmap tileBitmap, Region region ) {
		// The tile size is scaled to the canvas density, so each step of the loops below matches
		// the drawn tile.
		int tileWidth = tileBitmap.getScaledWidth( m_canvas );
		int tileHeight = tileBitmap.getScaledHeight( m_canvas );
		
		Rect regionBounds = region.getBounds();
		m_canvas.save();
		
		// Tiles are clipped to the region's outline (Canvas.clipRegion does nothing since Android 8.0).
		m_canvas.clipPath( region.getBoundaryPath() );
		
		// The bound is inclusive and the last tile can extend past the bounds; for bounds 0..100
		// with 40-pixel tiles, tiles start at 0, 40 and 80, and the clip trims the overhang.
		for ( int tileXOffset = regionBounds.left; tileXOffset <= regionBounds.right; tileXOffset += tileWidth ) {
			for ( int tileYOffset = regionBounds.top; tileYOffset <= regionBounds.bottom; tileYOffset += tileHeight ) {
				m_dstRect.set( tileXOffset, tileYOffset, tileXOffset + tileWidth, tileYOffset + tileHeight );
				// A null source rectangle draws the whole tile bitmap.
				m_canvas.drawBitmap( tileBitmap, null, m_dstRect, null );
			}
		}
		
		// Restoring removes the region clip, so later drawing is not limited by it.
		m_canvas.restore();
	}
	
}
