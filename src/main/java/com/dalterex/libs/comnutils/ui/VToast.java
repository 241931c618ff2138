/*
 * Shows toasts from any thread through one shared Toast that is created lazily and then reused on
 * the main thread. init stores the application context and, optionally, a custom view plus the
 * TextView inside it that receives the text. init must run before any toast, because the
 * resource-id variants and the first toast creation both read appContext. The make methods forward
 * to showToast, which skips empty text, posts the work to the main looper and returns the
 * singleton at once.
 */
package com.dalterex.libs.comnutils.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast工具类
 */

public class VToast {
    public static Context appContext;

    public static final VToast instance = new VToast();
    /**
     * Created on the first posted run and then kept, so each new message rewrites this Toast's
     * text and duration instead of queuing another toast.
     */
    public Toast toast;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These equal Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so they pass straight to makeText and
     * setDuration.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    //ui定制的toast视图，为空时使用系统默认样式
    public static View customView = null;
    public static TextView customTextView = null;

    public static synchronized void init(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    public static synchronized void init(Context ctx, View custom, TextView customText) {
        appContext = ctx.getApplicationContext();
        customView = custom;
        customTextView = customText;
    }

    public static synchronized void makeLong(int resId) {
        showToast(appContext.getString(resId), LENGTH_LONG);
    }

    public static synchronized void makeLong(String toastStr) {
        showToast(toastStr, LENGTH_LONG);
    }

    public static synchronized void makeShort(int resId) {
        showToast(appContext.getString(resId), LENGTH_SHORT);
    }

    public static synchronized void makeShort(String toastStr) {
        showToast(toastStr, LENGTH_SHORT);
    }

    @SuppressLint("ShowToast")
    public static synchronized VToast showToast(final String toastStr, final int duration) {
        if (TextUtils.isEmpty(toastStr)) {
            return instance;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any failure while building or showing the toast is swallowed, so a bad context
                // or view does not crash the main thread.
                try {
                    if (VToast.instance.toast == null) {
                        synchronized (VToast.class) {
                            if (VToast.instance.toast == null) {
                                VToast.instance.toast = Toast.makeText(appContext, toastStr, duration);
                                if (customView != null && customTextView != null) {
                                    VToast.instance.toast.setView(customView);
                                }
                            }
                        }
                    }

                    VToast.instance.toast.setDuration(duration);
                    // The custom layout is used only when both the view and its TextView were
                    // given; otherwise the system toast's own text is set.
                    if (customView != null && customTextView != null) {
                        customTextView.setText(toastStr);
                    } else {
                        VToast.instance.toast.setText(toastStr);
                    }

                    VToast.instance.toast.show();
                } catch (Exception e) {
                    // 忽略显示异常
                }
            }
        });
        return instance;
    }

}
