/*
 * Supplies BarcodeScanActivity's content-view settings as a ContentView object built in code. It
 * names the layout activity_barcode_scan, turns appbar and overlay on, and returns 0 for title.
 */
package com.fenvolin.jalbelor.scancode.ui.activity;

import com.fenvolin.lib.butterfork.BaseSecretary;
import com.fenvolin.lib.butterfork.annotation.ContentView;
import com.fenvolin.jalbelor.scancode.R;

import java.lang.annotation.Annotation;

public class BarcodeScanActivity_Secretary<T extends BarcodeScanActivity> extends BaseSecretary<T> {


    /**
     * Built once per secretary, so every getContentView call returns this same instance.
     */
    private final ContentView contentView = new ContentView() {

        @Override
        public Class<? extends Annotation> annotationType() {
            // Reports ContentView as its type, like an annotation read from a class.
            return ContentView.class;
        }

        @Override
        public boolean appbar() {
            return true;
        }

        @Override
        public boolean overlay() {
            return true;
        }

        @Override
        public int title() {
            return 0;
        }

        @Override
        public int value() {
            return R.layout.activity_barcode_scan;
        }
    };

    @Override
    public ContentView getContentView() {
        return contentView;
    }

}
