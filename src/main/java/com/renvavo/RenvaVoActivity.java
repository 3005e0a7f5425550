/*
 * Unity activity that hides and shows the system bars on KitKat and later. Each change is posted
 * with a 500 ms delay on _Handler to one of two Runnables that set or clear the system-UI flags.
 * _ImmersiveActive decides whether focus changes, resume and volume keys re-hide the bars and
 * whether Back finishes the activity. ActivateImmersiveMode and DeactivateImmersiveMode set that
 * flag; OnCreateActivateImmersiveMode hides the bars once without setting it.
 */
package com.renvavo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.unity3d.player.UnityPlayerActivity;

public class RenvaVoActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// While immersive mode is active, every focus change re-hides the bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && _ImmersiveActive) {
			_Handler.postDelayed(activateImmersiveMode, 500);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !hasFocus) {
			// Only losing focus shows the bars, so gaining it keeps the hide of
			// OnCreateActivateImmersiveMode.
			_Handler.postDelayed(deactivateImmersiveMode, 500);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && _ImmersiveActive) {
			_Handler.postDelayed(activateImmersiveMode, 500);
		}
	}

	@Override
	public boolean onKeyDown(int iCurrentKeyCode, KeyEvent keyEvent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && _ImmersiveActive) {
			if (iCurrentKeyCode == KeyEvent.KEYCODE_BACK) {
				// Back finishes the activity, yet the key still reaches super below.
				finish();
			} else if (iCurrentKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| iCurrentKeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// Volume keys bring the bars back, so they are hidden again after the delay.
				_Handler.postDelayed(activateImmersiveMode, 500);
			}
		}
		return super.onKeyDown(iCurrentKeyCode, keyEvent);
	}

	public void ActivateImmersiveMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			_Handler.postDelayed(activateImmersiveMode, 500);
			_ImmersiveActive = true;
		}
	}

	public void DeactivateImmersiveMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			_Handler.postDelayed(deactivateImmersiveMode, 500);
			_ImmersiveActive = false;
		}
	}

	public void OnCreateActivateImmersiveMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			_Handler.postDelayed(activateImmersiveMode, 500);
		}
	}

	private boolean _ImmersiveActive = false;
	/**
	 * Created on the main thread with the activity, so the posted runnables run on the UI thread
	 * that setSystemUiVisibility needs.
	 */
	private Handler _Handler = new Handler();

	private Runnable activateImmersiveMode = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			// IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again. The
			// LAYOUT flags keep content sized as if the bars were gone.
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	};

	private Runnable deactivateImmersiveMode = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_VISIBLE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
