/*
 * Runs once at process start: it stores itself in AppContext, then initialises the toast helper
 * and the SDK with itself.
 */
package com.renvonia.ikok;

import android.app.Application;

import com.dalterex.libs.comnutils.ui.VToast;
import com.dralezo.app.sdk.SdkLib;

import core.app.context.AppContext;

public class IkokApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.appContext = this;
        VToast.init(this);
        SdkLib.getInstance().init(this);
    }
}
