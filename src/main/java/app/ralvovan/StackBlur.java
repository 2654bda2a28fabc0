/*
 * Blurs a bitmap's color channels with the stack blur method: a sliding window whose pixel weights
 * rise linearly toward its center, at a cost per pixel that does not grow with the radius. A
 * horizontal pass reads the packed pixels and writes blurred red, green and blue into separate
 * arrays. A vertical pass then blurs those arrays and writes the results back into the pixel
 * array. Both passes share one ring buffer holding the window's pixels, plus running sums that
 * change by one pixel in and one out per step, and both repeat border pixels at the edges.
 */
package app.ralvovan;

import android.graphics.Bitmap;

public class StackBlur {

    /**
     * Stack blur: a horizontal pass writes each channel into its own array,
     * then a vertical pass writes the blurred colors back into the pixels,
     * keeping the original alpha.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {

        Bitmap bitmap;
        // With true the input is changed and returned; otherwise a mutable copy is blurred and the
        // input stays as it was. Either bitmap must be mutable for setPixels at the end.
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        // A radius below 1 returns null instead of a bitmap.
        if (radius < 1) {
            return (null);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // Window width; for radius 80 it is 161 pixels.
        int div = radius + radius + 1;

        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int xPos, yPos;
        int pixel, yIndex, yPosition;
        // divSum becomes (radius+1)^2, the total of the weights radius+1-|i|; with radius 2 the
        // weights are 1,2,3,2,1 and sum to 9 = 3^2.
        int divSum = (div + 1) >> 1;
        divSum *= divSum;
        // dv turns a weighted sum into its average by table lookup, and its 256*divSum entries
        // cover the largest sum, 255*divSum; with radius 80 that is 1,679,616 ints, about 6.7 MB.
        int dv[] = new int[256 * divSum];
        for (int i = 0; i < 256 * divSum; ++i) {
            dv[i] = i / divSum;
        }

        // Ring buffer of the window's RGB values; stackPointer marks the center slot.
        int[][] stack = new int[div][3];
        int stackPointer;
        int stackStart;
        int[] stackCursor;
        int rSum, gSum, bSum, rInSum, gInSum, bInSum, rOutSum, gOutSum, bOutSum;
        int weight;
        int radiusPlus1 = radius + 1;

        // Offsets of the pixel entering the window are computed on the first row or column and
        // reused; the array is sized for the longer side so both passes can share it.
        int[] incomingOffsets = new int[Math.max(w, h)];

        yIndex = 0;
        yPosition = 0;

        for (yPos = 0; yPos < h; yPos++) {
            rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = rSum = gSum = bSum = 0;

            // Fills the window for x=0: indices below 0 clamp to column 0 and indices above wm to
            // the last column, repeating the edge pixels.
            for (int i = -radius; i <= radius; i++) {
                pixel = pix[yPosition + Math.min(wm, Math.max(i, 0))];

                stackCursor = stack[i + radius];
                stackCursor[0] = (pixel & 0xff0000) >> 16;
                stackCursor[1] = (pixel & 0xff00) >> 8;
                stackCursor[2] = pixel & 0xff;

                weight = radiusPlus1 - Math.abs(i);

                rSum += stackCursor[0] * weight;
                gSum += stackCursor[1] * weight;
                bSum += stackCursor[2] * weight;

                // inSum holds the right half (i>0) and outSum the left half including the center,
                // so the weighted sum can shift without reweighting every entry.
                if (i > 0) {
                    rInSum += stackCursor[0];
                    gInSum += stackCursor[1];
                    bInSum += stackCursor[2];
                } else {
                    rOutSum += stackCursor[0];
                    gOutSum += stackCursor[1];
                    bOutSum += stackCursor[2];
                }
            }

            stackPointer = radius;

            for (xPos = 0; xPos < w; xPos++) {

                // Horizontal results go to r, g and b, leaving pix untouched so its alpha is still
                // there for the vertical pass.
                r[yPosition] = dv[rSum];
                g[yPosition] = dv[gSum];
                b[yPosition] = dv[bSum];

                // A step right lowers the weight of every pixel at or left of the old center by
                // one, which subtracting outSum does; the leftmost pixel drops to weight 0.
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                // Adding div keeps the value non-negative before %, which selects the oldest slot;
                // that slot is then reused for the incoming pixel.
                stackStart = stackPointer - radius + div;
                stackCursor = stack[stackStart % div];

                rOutSum -= stackCursor[0];
                gOutSum -= stackCursor[1];
                bOutSum -= stackCursor[2];

                if (yPos == 0) {
                    // The incoming column clamps to wm: with w=135 and radius 80, x=60 gives
                    // min(141,134)=134.
                    incomingOffsets[xPos] = Math.min(xPos + radiusPlus1, wm);
                }
                pixel = pix[yIndex + incomingOffsets[xPos]];

                stackCursor[0] = (pixel & 0xff0000) >> 16;
                stackCursor[1] = (pixel & 0xff00) >> 8;
                stackCursor[2] = pixel & 0xff;

                rInSum += stackCursor[0];
                gInSum += stackCursor[1];
                bInSum += stackCursor[2];

                // Adding inSum, which now includes the new pixel, raises every right-half weight
                // by one.
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                // The new center moves from the in half to the out half.
                stackPointer = (stackPointer + 1) % div;
                stackCursor = stack[stackPointer];

                rOutSum += stackCursor[0];
                gOutSum += stackCursor[1];
                bOutSum += stackCursor[2];

                rInSum -= stackCursor[0];
                gInSum -= stackCursor[1];
                bInSum -= stackCursor[2];

                yPosition++;
            }
            yIndex += w;
        }
        for (xPos = 0; xPos < w; xPos++) {
            rInSum = gInSum = bInSum = rOutSum = gOutSum = bOutSum = rSum = gSum = bSum = 0;
            // Starts radius rows above the top; Math.max clamps those rows to row 0.
            yPosition = -radius * w;

            for (int i = -radius; i <= radius; i++) {
                yIndex = Math.max(0, yPosition) + xPos;
                stackCursor = stack[i + radius];

                stackCursor[0] = r[yIndex];
                stackCursor[1] = g[yIndex];
                stackCursor[2] = b[yIndex];

                weight = radiusPlus1 - Math.abs(i);
                rSum += r[yIndex] * weight;
                gSum += g[yIndex] * weight;
                bSum += b[yIndex] * weight;

                if (i > 0) {
                    rInSum += stackCursor[0];
                    gInSum += stackCursor[1];
                    bInSum += stackCursor[2];
                } else {
                    rOutSum += stackCursor[0];
                    gOutSum += stackCursor[1];
                    bOutSum += stackCursor[2];
                }

                // Stops advancing at the last row, so short bitmaps repeat it: h=3 with radius 5
                // samples rows 0,0,0,0,0,0,1,2,2,2,2.
                if (i < hm) {
                    yPosition += w;
                }
            }
            yIndex = xPos;
            stackPointer = radius;
            for (yPos = 0; yPos < h; yPos++) {
                // Keeps each pixel's original alpha bits and packs in the vertically averaged RGB.
                pix[yIndex] = (0xff000000 & pix[yIndex]) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                stackStart = stackPointer - radius + div;
                stackCursor = stack[stackStart % div];

                rOutSum -= stackCursor[0];
                gOutSum -= stackCursor[1];
                bOutSum -= stackCursor[2];

                if (xPos == 0) {
                    // Stored as a clamped row times w, so adding the column gives the array index
                    // directly.
                    incomingOffsets[yPos] = Math.min(yPos + radiusPlus1, hm) * w;
                }
                pixel = xPos + incomingOffsets[yPos];

                stackCursor[0] = r[pixel];
                stackCursor[1] = g[pixel];
                stackCursor[2] = b[pixel];

                rInSum += stackCursor[0];
                gInSum += stackCursor[1];
                bInSum += stackCursor[2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                stackPointer = (stackPointer + 1) % div;
                stackCursor = stack[stackPointer];
                rOutSum += stackCursor[0];
                gOutSum += stackCursor[1];
                bOutSum += stackCursor[2];

                rInSum -= stackCursor[0];
                gInSum -= stackCursor[1];
                bInSum -= stackCursor[2];

                yIndex += w;
            }
        }

        // Writes every pixel back; when the input was reused, the returned bitmap is the same
        // object that was passed in.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

        return (bitmap);
    }
}
