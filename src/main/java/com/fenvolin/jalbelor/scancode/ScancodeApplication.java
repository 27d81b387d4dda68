package com.fenvolin.jalbelor.scancode;

import android.app.Application;

import com.fenvolin.jalbelor.boostbus.impl.BoostbusServiceImpl;
import com.fenvolin.jalbelor.image.impl.ImageServiceImpl;
import com.fenvolin.jalbelor.scancode.impl.ScancodeServiceImpl;
import com.qualator.framework.Framework;

/**
 * The start: hands the framework the app context and registers the services the screens and
 * other modules look up by name.
 */
public class ScancodeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Framework.init(this);
        Framework.registerService("image_service", new ImageServiceImpl());
        Framework.registerService("boostbus_service", new BoostbusServiceImpl());
        Framework.registerService("scancode_service", new ScancodeServiceImpl());
    }
}
