/*
 * Checks ScalingUtilities.createScaledBitmap in CROP mode on a striped picture, once wide and once
 * tall. band() paints the stripes across the long side and at() swaps coordinates for the tall
 * case, so one set of expected pixels serves both passes. After scaling, the source is checked to
 * be neither recycled nor changed.
 */
package it.jalneria.launcherDemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import it.jalneria.utility.ScalingUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Native graphics mode makes drawing and scaling produce real pixels, so getPixel returns the
 * painted colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScalingUtilitiesTest {

	/**
	 * A 300x100 picture (and its tall twin): red, blue from 50, green from 100, red from 250. Its
	 * centred 2:1 part is 50..250, so a 40x20 crop is blue up to 10, then green, with no red.
	 */
	@Test
	public void cropFillsTheSizeFromTheCentredPartOfItsAspectAndLeavesTheSourceAlone() {
		for (boolean tall : new boolean[] {false, true}) {
			// The tall pass swaps the sides, giving a 100x300 picture.
			Bitmap src = Bitmap.createBitmap(tall ? 100 : 300, tall ? 300 : 100, Bitmap.Config.ARGB_8888);
			src.eraseColor(Color.RED);
			band(src, tall, 50, 100, Color.BLUE);
			band(src, tall, 100, 250, Color.GREEN);
			// A 40x20 target has the 2:1 ratio, so the crop takes source x 50..250 at scale 0.2:
			// the blue/green edge at source 100 lands at x 10.
			Bitmap dst = ScalingUtilities.createScaledBitmap(src, tall ? 20 : 40, tall ? 40 : 20,
					ScalingUtilities.ScalingLogic.CROP);
			assertEquals(tall ? 20 : 40, dst.getWidth());
			assertEquals(tall ? 40 : 20, dst.getHeight());
			// Columns 8 and 12 lie either side of that edge, and column 39 is still green because
			// red returns only at source 250, outside the crop.
			assertEquals(Color.BLUE, at(dst, tall, 0, 0));
			assertEquals(Color.BLUE, at(dst, tall, 8, 10));
			assertEquals(Color.GREEN, at(dst, tall, 12, 10));
			assertEquals(Color.GREEN, at(dst, tall, 39, 19));
			// The call must leave the source bitmap usable and untouched.
			assertFalse(src.isRecycled());
			assertEquals(tall ? 300 : 100, src.getHeight());
			assertEquals(Color.RED, at(src, tall, 0, 0));
		}
	}

	private static void band(Bitmap b, boolean tall, int from, int to, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		// Wide pictures get a band of columns, tall ones a band of rows.
		new Canvas(b).drawRect(tall ? new Rect(0, from, 100, to) : new Rect(from, 0, to, 100), paint);
	}

	private static int at(Bitmap b, boolean tall, int x, int y) {
		// For tall pictures x and y are swapped, mapping wide coordinates onto the transposed
		// picture.
		return tall ? b.getPixel(y, x) : b.getPixel(x, y);
	}
}
