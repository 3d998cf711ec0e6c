/*
 * Copies the content behind a picked Uri into one fixed file in the app's cache directory,
 * replacing the previous copy each time. It also provides the stream-copy loop that the upload
 * code reuses.
 */
package cn.weldaren.shop.webView;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Keeps the picked image as cacheDir/cache.jpg, where the upload reads it. */
public class ImageCacheUtil {

    public static void cacheImage(Uri uri, Context context) throws FileNotFoundException {
        // Try-with-resources closes both streams. FileOutputStream truncates cache.jpg on open, so
        // each pick overwrites the last image.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(new File(context.getCacheDir(), "cache.jpg"))) {
            copy(in, out);
        } catch (FileNotFoundException e) {
            // A missing source or an unopenable cache file reaches the caller.
            throw e;
        } catch (IOException e) {
            // Other I/O errors are only logged, which can leave a partial or empty cache.jpg.
            Log.e("ImageCacheUtil", "cacheImage: " + e.getMessage());
        }
    }

    /**
     * Copies until read returns -1 and closes neither stream, so the caller must close them; a
     * 3-byte source takes one read of 3, then a read of -1.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
