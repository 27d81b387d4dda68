/*
 * Base activity that sets up its window from a ContentView read off a generated companion class,
 * then binds views with ButterKnife and unbinds them in onDestroy. The companion is found by the
 * running subclass's name plus "_Secretary" and built with its no-argument constructor. Window
 * features, layout and title are applied before binding, so the views exist when ButterKnife looks
 * them up.
 */
package com.fenvolin.jalbelor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fenvolin.lib.butterfork.BaseSecretary;
import com.fenvolin.lib.butterfork.annotation.ContentView;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the screens: sets the layout, title and action bar that the screen's generated
 * {@code <Screen>_Secretary} names, then binds its views with ButterKnife.
 */
public class BaseCompatActivity extends Activity {

    /**
     * Named after the runtime subclass, so each screen logs under its own simple name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the subclass has no secretary; no layout or title is set then, but binding
        // still runs.
        ContentView contentView = findContentView();
        if (contentView != null) {
            // Window features must be requested before setContentView; overlay is read only when
            // the action bar is kept.
            if (!contentView.appbar()) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else if (contentView.overlay()) {
                requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            }
            setContentView(contentView.value());
            // Zero means no title resource, which leaves the activity's own label.
            if (contentView.title() != 0) {
                setTitle(contentView.title());
            }
        }
        unbinder = ButterKnife.bind(this);
    }

    private ContentView findContentView() {
        try {
            Class<?> secretary = Class.forName(getClass().getName() + "_Secretary");
            return ((BaseSecretary<?>) secretary.getDeclaredConstructor().newInstance()).getContentView();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the secretary of " + getClass().getName(), e);
        }
    }

    /**
     * Sets the result that the screen hands back to its caller.
     */
    public void setSupportCallbackResult(int resultCode, Intent data) {
        setResult(resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays null when onCreate threw before reaching bind.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
