// Stand-in for com.othershe.combinebitmap.layout.WechatLayoutManager of the CombineBitmap library (not
// served by Maven Central): places up to 9 square images in a square the way WeChat group avatars do:
// 1 image fills it, 2..4 go in a 2x2 grid, 5..9 in a 3x3 grid; the rows used are centred vertically and
// a short first row is centred horizontally.
package com.othershe.combinebitmap.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class WechatLayoutManager {

    public WechatLayoutManager() {
    }

    /** Number of columns (and rows) of the grid for count images. */
    int columns(int count) {
        if (count <= 1) {
            return 1;
        }
        return count <= 4 ? 2 : 3;
    }

    /** Side of one image, in px, for count images in a square of side size with the given gap. */
    public int subSize(int size, int gap, int count) {
        int columns = columns(count);
        return Math.max(1, (size - gap * (columns + 1)) / columns);
    }

    /** Draws the bitmaps (at most 9 are used) onto a new size x size bitmap filled with bgColor. */
    public Bitmap combineBitmap(int size, int gap, int bgColor, Bitmap[] bitmaps) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bgColor);
        int count = Math.min(bitmaps.length, 9);
        if (count == 0) {
            return result;
        }
        int columns = columns(count);
        int sub = subSize(size, gap, count);
        int rows = (count + columns - 1) / columns;
        int firstRowCount = count - (rows - 1) * columns;
        int top = (size - (rows * sub + (rows - 1) * gap)) / 2;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRowCount : columns;
            int left = (size - (inRow * sub + (inRow - 1) * gap)) / 2;
            int y = top + row * (sub + gap);
            for (int col = 0; col < inRow; col++) {
                Bitmap bitmap = bitmaps[index++];
                if (bitmap == null) {
                    continue;
                }
                int x = left + col * (sub + gap);
                canvas.drawBitmap(bitmap, null, new Rect(x, y, x + sub, y + sub), null);
            }
        }
        return result;
    }
}
