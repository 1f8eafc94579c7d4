/*
 * Game activity that publishes itself as currentActivity, which ESADManager uses as the context
 * for its wait dialog, and records the name of the Unity listener GameObject.
 */
package com.calleno.esgame;

import android.os.Bundle;
import android.util.Log;

public class MainActivity extends QuickUnityPlayerproxyActivity {
    public static MainActivity currentActivity;
    private String listenerGameObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("unity.support", "Spark Activity Starting...");
        // Set before super.onCreate, so the dialog context and a cleared ad flag exist before the
        // base setup runs.
        currentActivity = this;
        ESADManager.getInstance().init();

        super.onCreate(savedInstanceState);
    }

    public void setUnityListener(String gameObjectName) {
        this.listenerGameObject = gameObjectName;
        setUnityGameObjectName(gameObjectName);
    }

    public String getResValue(String resName) {
        return getResString(resName);
    }

    public void AddLocalNotification(
            String title, String message, String minuteDelay, boolean withSound) {}

    public void ClearAllNotifications() {

    }

    public void ClearLocalNotifications() {

    }
}
