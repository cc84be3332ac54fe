/*
 * Drives the puzzle screen through Robolectric: each test opens a puzzle from the launcher, taps
 * the pencilmarks bar button or feeds native callbacks through the static entry points, then reads
 * the result back. The button's state is read from its menu icon, and the native mode through a
 * private native query. That query runs only after the GL thread has drained, so that earlier
 * toggles are done. Screens are destroyed before reopening so that what a later screen sees has to
 * come from stored state.
 */
package com.valvodex.tictaclogic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;

import com.valvodex.generic.GenLauncherActivity;
import com.valvodex.generic.GenPuzzleActivity;
import com.valvodex.generic.GenVolumesManager;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PuzzleScreenTest {

	/**
	 * Clicks launcher row 0 first, then the puzzle row; the second click yields the intent the
	 * puzzle activity is built from.
	 */
	private static ActivityController<TtlPuzzleActivity> open(int puzzle) throws Exception {
		GenLauncherActivity launcher = LauncherTest.launcher().get();
		LauncherTest.click(launcher, 0);
		return Robolectric.buildActivity(TtlPuzzleActivity.class, LauncherTest.click(launcher, puzzle)).setup();
	}

	private static MenuItem pencilmarks(TtlPuzzleActivity activity) {
		// Idling the main looper first runs any pending menu rebuild, so the item returned
		// reflects the latest state, not a stale one.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu().findItem(R.id.barbutton_pencilmarks);
	}

	private static void tap(TtlPuzzleActivity activity) {
		activity.onMenuItemSelected(0, pencilmarks(activity));
	}

	private static boolean showsOn(TtlPuzzleActivity activity) {
		// Samples one pixel of the icon bitmap and compares it to the highlight color, so an icon
		// merely redrawn in another tint counts as off.
		return ((BitmapDrawable) pencilmarks(activity).getIcon()).getBitmap().getPixel(24, 24) == Color.rgb(255, 160, 0);
	}

	private static boolean nativeMode(TtlPuzzleActivity activity) throws Exception {
		// The GL thread is a single-thread executor, so once this runnable counts down, every
		// runnable posted before it has finished.
		CountDownLatch glThreadRan = new CountDownLatch(1);
		activity.runOnGLThread(glThreadRan::countDown);
		assertTrue(glThreadRan.await(5, TimeUnit.SECONDS));
		Method isPencilmarksMode = TtlPuzzleActivity.class.getDeclaredMethod("nativeIsPencilmarksMode");
		isPencilmarksMode.setAccessible(true);
		// The method is static, hence the null receiver; the Boolean result is unboxed for the
		// callers' boolean logic.
		return (Boolean) isPencilmarksMode.invoke(null);
	}

	@Test
	public void pencilmarksButtonTogglesIconAndNativeMode() throws Exception {
		TtlPuzzleActivity activity = open(0).get();
		assertFalse(showsOn(activity));
		tap(activity);
		assertTrue(showsOn(activity) && nativeMode(activity));
		tap(activity);
		assertFalse(showsOn(activity) || nativeMode(activity));
	}

	@Test
	public void solvedPuzzleDisablesAndDimsButton() throws Exception {
		ActivityController<TtlPuzzleActivity> controller = open(1);
		tap(controller.get());
		// A solved save delivered with change code 1 must turn pencilmarks off, disable and dim
		// the button, and lift volume 0 to 0.5, which is one solved puzzle of its two.
		GenPuzzleActivity.onNativePuzzleChanged(1, LauncherTest.save(0, 1, true));
		assertFalse(showsOn(controller.get()) || pencilmarks(controller.get()).isEnabled());
		assertEquals(130, pencilmarks(controller.get()).getIcon().getAlpha());
		assertEquals(0.5f, GenVolumesManager.getSharedManager().getFamily().getVolumes().get(0).getProgress(), 1e-6);

		// Reopening puzzle 1 after destroying the screen shows the disabled state comes from the
		// stored save, not from the old activity.
		controller.pause().destroy();
		assertFalse(pencilmarks(open(1).get()).isEnabled());
	}

	@Test
	public void changeThreeSwitchesPencilmarksOff() throws Exception {
		TtlPuzzleActivity activity = open(0).get();
		tap(activity);
		// Change code 1 leaves pencilmarks on, while code 3 below switches both the icon and the
		// native mode off.
		GenPuzzleActivity.onNativePuzzleChanged(1, LauncherTest.save(0, 0, false));
		assertTrue(showsOn(activity) && nativeMode(activity));
		GenPuzzleActivity.onNativePuzzleChanged(3, LauncherTest.save(0, 0, false));
		assertFalse(showsOn(activity) || nativeMode(activity));
	}

	@Test
	public void identicalLinesAlertShowsWhileAScreenIsOpen() throws Exception {
		ActivityController<TtlPuzzleActivity> controller = open(0);
		TtlPuzzleActivity.onNativeAlertIdenticalLines();
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Index -1 is the dialog's positive button; all four properties are joined so a single
		// mismatch shows the whole dialog.
		assertEquals("Error|Two lines are identical.|OK|false", alert.getTitle() + "|" + alert.getMessage() + "|"
				+ ShadowAlertDialog.getLatestAlertDialog().getButton(-1).getText() + "|" + alert.isCancelable());

		controller.pause().destroy();
		ShadowAlertDialog.reset();
		TtlPuzzleActivity.onNativeAlertIdenticalLines();
		// With no screen alive and the shadow cleared, the callback must show nothing rather than
		// build a dialog on a destroyed activity.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
