package com.mironia.SpaceOutFull;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.mironia.SpaceOut.GameHost;

/**
 * The start command, a run and not a test (the test command leaves it out): it starts SpaceOutFull
 * under Robolectric as Android does, plays the host's part with the stand-in GL at 30 frames a
 * second, tilts the device from side to side and taps, and prints what a player would see. The
 * run lasts -Dplay.seconds (default 75) of game time.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	private static final String[] SCREENS = { "title card", "play", "results" };

	@Test
	public void play() {
		GameHost host = new GameHost();
		int seconds = Integer.getInteger("play.seconds", 75);
		int frames = seconds * 1000 / GameHost.FRAME_MS;
		AlertDialog dialog = null;
		String shown = null;
		int screen = -1;
		int level = -1;
		for (int frame = 0; frame < frames; frame++) {
			host.frames(1);
			if (ShadowAlertDialog.getLatestDialog() != dialog) {
				dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				say(frame, "dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage()
						+ " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
						+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
			}
			if (host.screen() != screen || host.levelId() != level) {
				screen = host.screen();
				level = host.levelId();
				shown = null;
				say(frame, "level " + level + ", " + SCREENS[screen]);
			}
			String texts = GameHost.texts(host.overlay());
			// The score and fuel change all the time during play: a line a second is enough.
			if (!texts.equals(shown) && (screen != 1 || frame % 30 == 0)) {
				shown = texts;
				say(frame, "  " + texts);
			}
			// The player taps away a title card or the results after two seconds, tilts the device
			// one way then the other every few seconds, and taps now and then during play.
			if (screen != 1 && frame % 60 == 59) {
				host.tap();
			} else if (screen == 1 && frame % 90 == 0) {
				float side = frame % 180 == 0 ? 4.0f : -4.0f;
				host.tilt(side, 9.0f, 2.0f);
				say(frame, "  tilt " + (side > 0 ? "left" : "right"));
			} else if (screen == 1 && frame % 45 == 0) {
				host.tap();
			}
		}
	}

	private static void say(int frame, String what) {
		System.out.printf("%6.1fs %s%n", frame * GameHost.FRAME_MS / 1000.0f, what);
	}
}
