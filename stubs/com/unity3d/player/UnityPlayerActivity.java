// Stand-in for Unity's player activity (Unity's engine is a host program and is not served here):
// a plain Activity that the plug-in's GameActivity extends, as the Unity player's activity is.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
