/*
 * Stores the running Application object in a static field when onCreate runs, so the static
 * getters can return it. Before onCreate has run, both getters return null.
 */
package com.qihoo.yunpan.sdk.android.config;

import android.app.Application;
import android.content.Context;

/**
 * SDK的Application，宿主应用在清单中声明它（或其子类），SDK由此取得Context.
 */
public class YunpanApplication extends Application {

    private static YunpanApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }
}
