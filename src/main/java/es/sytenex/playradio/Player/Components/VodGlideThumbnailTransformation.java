/*
 * Cuts one cell out of a thumbnail sheet laid out as a 10 by 10 grid, picking the cell from a
 * playback position. The constructor turns the position into a cell index, one cell for each 10000
 * units of position, and stores that cell's row and column. transform crops that cell from the
 * source bitmap. The disk cache key is built from the same row and column, so each cell is cached
 * apart from the others.
 */
package es.sytenex.playradio.Player.Components;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class VodGlideThumbnailTransformation extends BitmapTransformation {

    private static final int MAX_COLUMNS = 10;
    private static final int MAX_LINES = 10;
    private static final int THUMBNAILS_EACH = 10000;
    private static final int SQUARE_RESET = 100;

    private int column;
    private int row;

    public VodGlideThumbnailTransformation(long position) {
        try {
            // The cast applies to position before the division, so the long is narrowed to int
            // first. Example: position 235000 gives order 23.
            int thumbnailOrder = (int) position / THUMBNAILS_EACH;
            // Drop the whole hundreds so the order fits a 10x10 sheet
            if (thumbnailOrder >= SQUARE_RESET) {
                // Example: order 123 holds 1 hundred, so 123 - 100 = 23.
                int nRest = thumbnailOrder / SQUARE_RESET;
                thumbnailOrder = thumbnailOrder - (100 * nRest);
            }
            // Order 23 gives row 23 / 10 = 2 and column 23 % 10 = 3.
            this.row = thumbnailOrder / MAX_COLUMNS;
            this.column = thumbnailOrder % MAX_LINES;
        } catch (Exception e) {
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cell size uses integer division, so a 1005 pixel wide sheet gives 100 pixel cells, and
        // the last 5 pixels never fall in any cell.
        int width = toTransform.getWidth() / MAX_COLUMNS;
        int height = toTransform.getHeight() / MAX_LINES;
        int x = width * column;
        int y = height * row;
        return Bitmap.createBitmap(toTransform, x, y, width, height);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Eight bytes, column first and then row, so two transformations for the same cell share a
        // cache entry.
        messageDigest.update(ByteBuffer.allocate(8).putInt(column).putInt(row).array());
    }
}
