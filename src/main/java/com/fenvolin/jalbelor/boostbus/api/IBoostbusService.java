package com.fenvolin.jalbelor.boostbus.api;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens the app's pages by name; registered as Framework.service("boostbus_service").
 */
public interface IBoostbusService {

    void openPage(Context context, String page, Bundle params);
}
