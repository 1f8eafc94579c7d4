/*
 * Keeps the running Application in a static field once the SDK base class has initialized.
 */
package com.calleno.esgame;

import android.app.Application;

import com.lanredex.SDKApp;

public class GameApplication extends SDKApp {

    public static Application app;

	@Override
	public void onCreate() {
		super.onCreate();
        app = this;
	}

}
