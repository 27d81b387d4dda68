/*
 * Opens a named page by sending an explicit-package intent with a custom action, to be picked up
 * by whichever activity of this app handles that action.
 */
package com.fenvolin.jalbelor.boostbus.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;

public class BoostbusServiceImpl implements IBoostbusService {
    public static final String ACTION_OPEN_PAGE = "com.fenvolin.jalbelor.boostbus.OPEN_PAGE";
    public static final String EXTRA_PAGE = "page";

    /**
     * Starts an intent that names the page and carries the params.
     */
    @Override
    public void openPage(Context context, String page, Bundle params) {
        // setPackage keeps resolution inside this app's own components.
        Intent intent = new Intent(ACTION_OPEN_PAGE).setPackage(context.getPackageName());
        intent.putExtras(params);
        // Set after putExtras, so a "page" key inside params is replaced by the page argument.
        intent.putExtra(EXTRA_PAGE, page);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
