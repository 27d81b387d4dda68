/*
 * Supplies CaptureActivity's screen setup as a ContentView instance built in code rather than read
 * from an annotation: appbar and overlay both true, the scan_code string as title and
 * activity_capture as layout. getContentView returns the same instance on every call.
 */
package com.fenvolin.jalbelor.scancode.ui.activity;

import com.fenvolin.lib.butterfork.BaseSecretary;
import com.fenvolin.lib.butterfork.annotation.ContentView;
import com.fenvolin.jalbelor.scancode.R;

import java.lang.annotation.Annotation;

public class CaptureActivity_Secretary<T extends CaptureActivity> extends BaseSecretary<T> {

    private final ContentView contentView = new ContentView() {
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
            return R.string.scan_code;
        }

        @Override
        public int value() {
            return R.layout.activity_capture;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            // Reports ContentView as its type so that the object acts as an annotation of that
            // type.
            return ContentView.class;
        }
    };

    @Override
    public ContentView getContentView() {
        return contentView;
    }
}
