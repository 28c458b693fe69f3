/*
 * Stand-in for the Unity player's UnityPlayer class (it comes with a Unity export, not from a
 * registry): only the activity the game runs in.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
