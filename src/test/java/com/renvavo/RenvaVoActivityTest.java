/*
 * Checks how RenvaVoActivity and RenvaVoImmersiveActivity hide the system bars. Each test starts
 * one with Robolectric, drives it through immersive calls, lifecycle, focus and key events, and
 * reads the decor view's system UI flags. flagsAfter first clears the flags, so an assertion only
 * passes if its own step set them again. It then lets 500 ms of main-looper time pass, so work the
 * activity posts within that time has run.
 */
package com.renvavo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RenvaVoActivityTest {
	/**
	 * The full sticky-immersive set, 0x1706 in hex, which is what the tests expect whenever the
	 * bars are hidden.
	 */
	private static final int HIDDEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN;

	/**
	 * Set by start, so start must run before key, flagsAfter steps or lifecycle calls.
	 */
	private ActivityController<? extends RenvaVoActivity> controller;

	private View start(Class<? extends RenvaVoActivity> type) {
		controller = Robolectric.buildActivity(type).setup();
		return controller.get().getWindow().getDecorView();
	}

	/** Clears the flags, then gives what they are 500 ms after the given step. */
	private int flagsAfter(View decor, Runnable step) {
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		step.run();
		// idleFor advances the paused clock, so posted and delayed tasks due within 500 ms run
		// here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return decor.getSystemUiVisibility();
	}

	private void key(int code) {
		// Calls onKeyDown directly, skipping dispatch, and ignores whether the key was consumed.
		controller.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void activateAndDeactivateHideAndShowTheBars() {
		View decor = start(RenvaVoActivity.class);
		assertEquals(HIDDEN, flagsAfter(decor, () -> controller.get().ActivateImmersiveMode()));
		// The flags are set by hand, so only DeactivateImmersiveMode can bring them back to
		// visible (0).
		decor.setSystemUiVisibility(HIDDEN);
		controller.get().DeactivateImmersiveMode();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
	}

	@Test
	public void whileImmersiveResumeFocusAndVolumeKeysReapplyAndBackFinishes() {
		View decor = start(RenvaVoActivity.class);
		controller.get().ActivateImmersiveMode();
		assertEquals(HIDDEN, flagsAfter(decor, () -> controller.pause().resume()));
		assertEquals(HIDDEN, flagsAfter(decor, () -> controller.windowFocusChanged(true)));
		assertEquals(HIDDEN, flagsAfter(decor, () -> key(KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(HIDDEN, flagsAfter(decor, () -> key(KeyEvent.KEYCODE_VOLUME_DOWN)));
		// Back finishes the activity only while immersive. The test without ActivateImmersiveMode
		// expects it to stay open.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void notImmersiveResumeAndKeysReapplyNothing() {
		View decor = start(RenvaVoActivity.class);
		// 0 is SYSTEM_UI_FLAG_VISIBLE, so nothing was reapplied.
		assertEquals(0, flagsAfter(decor, () -> controller.pause().resume()));
		assertEquals(0, flagsAfter(decor, () -> key(KeyEvent.KEYCODE_VOLUME_UP)));
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void immersiveActivityHidesTheBarsOnceAtStart() {
		View decor = start(RenvaVoImmersiveActivity.class);
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(HIDDEN, decor.getSystemUiVisibility());
		// After the first focus gain the bars are hidden, yet a later pause and resume sets
		// nothing again, unlike RenvaVoActivity after ActivateImmersiveMode.
		assertEquals(0, flagsAfter(decor, () -> controller.pause().resume()));
	}
}
