// Stand-in for Unity's player (not served here): UnitySendMessage is how every result reaches the
// game, so each message is written to the log and to standard output, where a run can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        Log.i("Unity", line);
        System.out.println("UnitySendMessage " + line);
    }
}
