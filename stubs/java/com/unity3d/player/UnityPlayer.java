/* Stand-in for the Unity engine's UnityPlayer: UnitySendMessage logs each message and keeps it
   in UnityPlayer.messages ({gameObject, method, param}) so a run can read what reached the game. */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent to the game, in order: {gameObject, method, param}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String param) {
        Log.i("UnityPlayer", "UnitySendMessage " + obj + "." + method + "(" + param + ")");
        messages.add(new String[] {obj, method, param});
    }
}
