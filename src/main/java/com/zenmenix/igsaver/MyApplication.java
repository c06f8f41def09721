/*
 * Application entry point built on MultiDexApplication; after the base setup it calls
 * AdHelper.initAdNetworks once per process start.
 */
package com.zenmenix.igsaver;

import android.support.multidex.MultiDexApplication;

import unnamed.AdHelper;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AdHelper.initAdNetworks();
    }
}
