package com.fenvolin.jalbelor.image.api;

import android.content.Context;

import com.qualator.lib.imagehunter.impl.DrawableTarget;

/**
 * Loads images by URL; registered as Framework.service("image_service").
 */
public interface IImageService {

    Request with(Context context);

    interface Request {
        Request load(String url);

        /**
         * Loads the image off the main thread and hands it to the target on the main thread.
         */
        void into(DrawableTarget target);
    }
}
