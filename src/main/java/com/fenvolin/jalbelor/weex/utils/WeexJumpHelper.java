package com.fenvolin.jalbelor.weex.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.qualator.framework.Framework;

public class WeexJumpHelper {

    /**
     * Opens the named page through the boostbus service, with the params and the extras.
     *
     * @param source where the jump comes from, passed as "source" when given
     * @return false when there is no page name
     */
    public static boolean routerCenter(Context context, String pageName, JSONObject params, Bundle extras, String source) {
        if (TextUtils.isEmpty(pageName)) {
            return false;
        }
        Bundle bundle = WDHttpUtils.parseJSONObjToBundle(params);
        if (extras != null) {
            bundle.putAll(extras);
        }
        if (source != null) {
            bundle.putString("source", source);
        }
        IBoostbusService service = (IBoostbusService) Framework.service("boostbus_service");
        service.openPage(context, pageName, bundle);
        return true;
    }
}
