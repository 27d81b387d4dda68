/*
 * Stand-in for the maker's butterfork library (not served): a screen's generated secretary,
 * which tells BaseCompatActivity the screen's ContentView.
 */
package com.fenvolin.lib.butterfork;

import com.fenvolin.lib.butterfork.annotation.ContentView;

public abstract class BaseSecretary<T> {
    public abstract ContentView getContentView();
}
