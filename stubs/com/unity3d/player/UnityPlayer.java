// Stands in for Unity's player class, which the game's build supplies.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
