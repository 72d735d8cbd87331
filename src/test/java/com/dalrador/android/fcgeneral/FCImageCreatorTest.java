/*
 * Checks FCImageCreator drawing on Robolectric's native graphics, which really renders pixels so
 * getPixel reads the drawn colours. tileRegion must fill only the parts of a region that has a gap
 * inside its bounds. copyBitmap must leave the Rect objects a caller passes in unchanged.
 */
package com.dalrador.android.fcgeneral;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FCImageCreatorTest {
	/** A level's ground is one region of two cliffs: the tiles cover the cliffs and leave the chasm between them. */
	@Test
	public void tileRegionCoversTheRegionAndNotTheGapInItsBounds() {
		FCImageCreator imageCreator = new FCImageCreator();
		imageCreator.createNewImage( 300, 100, false );
		imageCreator.drawColor( Color.BLUE );
		Region region = new Region( 0, 50, 100, 100 );
		// The union's bounds run from x 0 to 300, but x 100 to 200 stays outside the region.
		region.op( new Rect( 200, 50, 300, 100 ), Region.Op.UNION );
		Bitmap tile = Bitmap.createBitmap( 16, 16, Bitmap.Config.ARGB_8888 );
		tile.eraseColor( Color.RED );
		imageCreator.tileRegion( tile, region );
		Bitmap image = imageCreator.getImage();
		// (50,75) lies in the left cliff and (299,99) is the last pixel of the right cliff. 300 is
		// not a multiple of the 16-pixel tile, so the tiling has to reach that edge with a partial
		// tile. (150,75) lies in the chasm and (50,25) lies above the region.
		assertEquals( Color.RED, image.getPixel( 50, 75 ) );
		assertEquals( Color.RED, image.getPixel( 299, 99 ) );
		assertEquals( Color.BLUE, image.getPixel( 150, 75 ) );
		assertEquals( Color.BLUE, image.getPixel( 50, 25 ) );
	}

	@Test
	public void copyingWithTheCallersRectsLeavesThemAsTheyWere() {
		FCImageCreator imageCreator = new FCImageCreator();
		imageCreator.createNewImage( 100, 100, true );
		Bitmap source = Bitmap.createBitmap( 10, 10, Bitmap.Config.ARGB_8888 );
		Rect srcRect = new Rect( 0, 0, 10, 10 ), dstRect = new Rect( 0, 0, 20, 20 );
		imageCreator.copyBitmap( source, srcRect, dstRect );
		// The coordinate overload runs after the Rect overload, so both calls happen before the
		// caller's rects are compared with fresh copies.
		imageCreator.copyBitmap( source, 0, 0, 5, 5, 50, 50, 60, 60 );
		assertEquals( new Rect( 0, 0, 10, 10 ), srcRect );
		assertEquals( new Rect( 0, 0, 20, 20 ), dstRect );
	}
}
