/*
 * Robolectric tests of StackBlur.blur(bitmap, radius, reuse). edge() builds a 40 by 3 strip that
 * is red on the left and blue on the right. The tests check that the blur fades red into blue
 * without the red ever rising, that it keeps each pixel's alpha, that it returns null for a radius
 * below one, and that it writes into the source only when reuse is true.
 */
package app.ralvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackBlurTest {
    /** A 40 by 3 bitmap, red on the left half and blue on the right, with the given alpha per column. */
    private static Bitmap edge(int alphaStep) {
        Bitmap bitmap = Bitmap.createBitmap(40, 3, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 3; y++) {
                // Alpha falls by alphaStep per column: with a step of 5, column 39 gets 60, and a
                // step above 6 would drive the last columns below zero.
                bitmap.setPixel(x, y, Color.argb(255 - x * alphaStep, x < 20 ? 255 : 0, 0, x < 20 ? 0 : 255));
            }
        }
        return bitmap;
    }

    @Test
    public void blurStepsAcrossHardEdge() {
        Bitmap blurred = StackBlur.blur(edge(0), 5, true);
        // With radius 5, columns 0 and 39 lie well beyond the edge between columns 19 and 20, so
        // they keep their pure colors.
        assertEquals(Color.RED, blurred.getPixel(0, 1));
        assertEquals(Color.BLUE, blurred.getPixel(39, 1));
        int before = 255;
        for (int x = 0; x < 40; x++) {
            int red = Color.red(blurred.getPixel(x, 1));
            // Red may stay flat or fall from left to right, but never rise.
            assertTrue(red <= before);
            before = red;
        }
        int middle = Color.red(blurred.getPixel(20, 1));
        // Column 20 is the first blue column, so its partial red shows the blur pulled color
        // across the edge.
        assertTrue(middle > 0 && middle < 255);
    }

    @Test
    public void blurKeepsEachPixelsAlpha() {
        Bitmap blurred = StackBlur.blur(edge(5), 5, true);
        for (int x = 0; x < 40; x++) {
            // Alpha stays exactly as built even where the colors are mixed.
            assertEquals(255 - x * 5, Color.alpha(blurred.getPixel(x, 1)));
        }
    }

    @Test
    public void radiusBelowOneGivesNull() {
        assertNull(StackBlur.blur(edge(0), 0, true));
    }

    @Test
    public void copiesUnlessReuseIsAllowed() {
        Bitmap source = edge(0);
        // This untouched copy is what proves the source was not modified when reuse is false.
        Bitmap original = source.copy(source.getConfig(), false);
        Bitmap copy = StackBlur.blur(source, 5, false);
        assertNotSame(source, copy);
        assertTrue(source.sameAs(original));
        assertFalse(copy.sameAs(original));
        // With reuse true, the same object comes back.
        assertSame(source, StackBlur.blur(source, 5, true));
    }
}
