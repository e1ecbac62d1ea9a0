/*
 * Caches the application's Resources and application Context in static fields during onCreate, so
 * code without a Context, such as StringResourceUtil, can reach them.
 */
package com.ali.painting.pulltorefresh.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class BaseApplication extends Application {
	public static Resources RESOURCES;
	private static Context CONTEXT;

	@Override
    public void onCreate() {
        super.onCreate(); 
        RESOURCES = getResources();
        CONTEXT = getApplicationContext();
    }
	
    /**
     * 获取全局的Context.
     */
    public static Context getNewsApplicationContext() {
        return CONTEXT;
    }
}
