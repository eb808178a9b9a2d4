package com.mironia.SpaceOutFull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import com.mironia.SpaceOut.DangerMeter;
import com.mironia.SpaceOut.GameHost;

@RunWith(RobolectricTestRunner.class)
// Instrumented, so that LicenseScene's clock is the one the looper advances.
@Config(instrumentedPackages = "com.mironia.SpaceOutFull")
public class LicenseTest {

	private static AlertDialog refusal(GameHost host) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(host.game.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void refusalOpensTheDialogAndQuitFinishes() {
		GameHost host = new GameHost();
		refusal(host).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.game.isFinishing());
	}

	@Test
	public void buyOpensTheStorePage() {
		GameHost host = new GameHost();
		refusal(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(host.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.mironia.SpaceOutFull", store.getDataString());
	}

	/** A refusal caps the rating at one pip; a grant lifts the cap. */
	private static boolean refused() {
		return DangerMeter.levelFor(90.0f) == 1;
	}

	@Test
	public void levelsRecheckAtMostEvery30Seconds() {
		// The device has been up a day, as LicenseScene's first check needs the clock past 30 s.
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		GameHost host = new GameHost();
		host.frames(1);
		// A catalog's first level checks at once, its next within 30 s doesn't, a later one does.
		LicenseScene levels = new LicenseScene(host.game);
		host.game.onLicenseResult(false, "", "");
		levels.createLevel(host.renderer.getRenderer(), 2);
		host.frames(1);
		assertTrue(refused());
		host.game.onLicenseResult(false, "", "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		levels.createLevel(host.renderer.getRenderer(), 3);
		host.frames(1);
		assertEquals(false, refused());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		levels.createLevel(host.renderer.getRenderer(), 4);
		host.frames(1);
		assertTrue(refused());
	}
}
