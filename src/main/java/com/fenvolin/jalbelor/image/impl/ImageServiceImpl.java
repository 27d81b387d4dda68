/*
 * Loads images by downloading the URL with a plain stream and decoding it to a BitmapDrawable.
 * with() returns a fresh builder that remembers one URL; into() hands the work to a pool shared by
 * every request of this service, then posts the outcome to the target through a main-looper
 * Handler. A failed download or undecodable data reaches the target as a null drawable.
 */
package com.fenvolin.jalbelor.image.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.jalbelor.image.api.IImageService;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.lib.imagehunter.impl.DrawableTarget;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageServiceImpl implements IImageService {
    private static final Logger logger = LoggerFactory.getLogger("ImageService");
    /**
     * Two threads, so at most two downloads run at once and later requests wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public Request with(final Context context) {
        return new Request() {
            private String url;

            @Override
            public Request load(String url) {
                this.url = url;
                return this;
            }

            @Override
            public void into(final DrawableTarget target) {
                // Copies the URL at call time, so a later load() on the same builder does not
                // change a download already queued.
                final String model = url;
                executor.execute(() -> {
                    Drawable drawable = null;
                    // try-with-resources closes the stream whether decoding succeeds or throws.
                    try (InputStream in = new URL(model).openStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // decodeStream returns null for data that is not an image; the drawable
                        // then stays null.
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(context.getResources(), bitmap);
                        }
                    } catch (IOException e) {
                        logger.e("Cannot load " + model + ": " + e.getMessage());
                    }
                    final Drawable result = drawable;
                    // Posted to the main looper so targets can touch views; the URL goes with the
                    // result so a target can tell which request finished.
                    mainHandler.post(() -> target.onLoadCompleted(model, result));
                });
            }
        };
    }
}
