/*
 * Stand-in for the maker's butterfork library (not served): a screen's layout, title, and
 * whether it has an action bar that overlays its content.
 */
package com.fenvolin.lib.butterfork.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int value();

    int title();

    boolean appbar();

    boolean overlay();
}
