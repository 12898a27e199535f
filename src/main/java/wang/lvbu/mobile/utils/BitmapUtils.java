package wang.lvbu.mobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures from files at a reduced size, for thumbnails.
 */
public class BitmapUtils {

    private static final int MAX_SIZE = 1000;

    /**
     * Decodes the picture at path, halving its size until both sides are at most MAX_SIZE pixels.
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int scale = 1;
        while (options.outWidth / scale > MAX_SIZE || options.outHeight / scale > MAX_SIZE) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        in = new BufferedInputStream(new FileInputStream(path));
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
