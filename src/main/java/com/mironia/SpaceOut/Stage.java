/*
 * Builds its labels once in the constructor, all as children of this node, and afterwards changes
 * only their text, visibility and rotation. Every numeric label is written through the shared
 * TextBuffer, which is cleared and refilled for one label at a time. Messages time out on the wall
 * clock, checked in draw, and resetDisplay returns everything to how it looks at the start of an
 * attempt.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.TextBuffer;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.FontAtlas;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.scene.TextLabel;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * The HUD that LevelScene fills during play and SpaceOut draws over the scene: the score with the
 * combo still to bank, the multiplier, the fuel, the seconds left of the speed, shield and slow
 * power-ups, an arrow along gravity, the saucer collected, and the messages of message triggers.
 * It spans -1..1 across and -0.5..0.5 up, like a level's title card.
 */
public final class Stage extends SceneNode
{
	/**
	 * How long a message stays, in milliseconds of real time.
	 */
	private static final long MESSAGE_TIME = 3000;
	private TextLabel scoreText;
	private TextLabel comboText;
	private TextLabel multiplierText;
	private TextLabel fuelText;
	private TextLabel boostText;
	private TextLabel shieldText;
	private TextLabel slowText;
	private TextLabel saucerText;
	private TextLabel messageText;
	private TextLabel gravityArrow;
	private long messageShownAt;

	public Stage(FontAtlas font)
	{
		// The left column uses alignment 0 at x -0.95, the right column uses 2 at 0.95, and the
		// centred message and arrow use 1 at x 0.
		scoreText = addLabel(font, 0.1f, 0, -0.95f, 0.45f);
		comboText = addLabel(font, 0.07f, 0, -0.95f, 0.36f);
		multiplierText = addLabel(font, 0.1f, 2, 0.95f, 0.45f);
		fuelText = addLabel(font, 0.07f, 0, -0.95f, -0.45f);
		boostText = addLabel(font, 0.07f, 2, 0.95f, -0.25f);
		shieldText = addLabel(font, 0.07f, 2, 0.95f, -0.35f);
		slowText = addLabel(font, 0.07f, 2, 0.95f, -0.45f);
		saucerText = addLabel(font, 0.07f, 2, 0.95f, 0.36f);
		messageText = addLabel(font, 0.12f, 1, 0.0f, 0.15f);
		messageText.setColor(1.0f, 0.8f, 0.0f);
		// The arrow turns about its own place, so it is placed by position rather than offset.
		gravityArrow = addLabel(font, 0.1f, 1, 0.0f, 0.0f);
		gravityArrow.setPosition(0.0f, -0.42f, 0.0f);
		gravityArrow.setText("v");
		resetDisplay();
	}

	private TextLabel addLabel(FontAtlas font, float size, int alignment, float x, float y)
	{
		TextLabel label = new TextLabel(font);
		label.setTextSize(size);
		label.setAlignment(alignment, 1);
		label.setPosition(x, y);
		label.setColor(1.0f, 1.0f, 1.0f);
		addChild(label);
		return label;
	}

	/**
	 * Shows a timed message.
	 */
	public void showMessage(long gameTime, String text)
	{
		// The message is stamped with the wall clock, so it times out in real seconds whatever the
		// game clock does.
		messageShownAt = System.currentTimeMillis();
		messageText.setText(text);
		messageText.setVisible(true);
	}

	/**
	 * Clears the HUD for a level's new attempt.
	 */
	public void resetDisplay()
	{
		messageText.setVisible(false);
		comboText.setVisible(false);
		boostText.setVisible(false);
		shieldText.setVisible(false);
		slowText.setVisible(false);
		saucerText.setVisible(false);
		// A zero score with combo 0 also hides the combo label, and the fuel text stays blank
		// until the first setFuel.
		setScore(0L, 0, 1);
		setMultiplier(1);
		fuelText.setText("");
	}

	public void setBoostTime(float seconds)
	{
		showTime(boostText, "Speed ", seconds);
	}

	public void setShieldTime(float seconds)
	{
		showTime(shieldText, "Shield ", seconds);
	}

	public void setSlowTime(float seconds)
	{
		showTime(slowText, "Slow ", seconds);
	}

	private void showTime(TextLabel label, String caption, float seconds)
	{
		// The time is rounded up, so 0.2 s reads 1; at 0 or less the label hides, but its text
		// still updates.
		label.setVisible(seconds > 0.0f);
		TextBuffer.shared.clear().append(caption).append((int) Math.ceil(seconds));
		label.setTextFrom(TextBuffer.shared);
	}

	/**
	 * Turns the arrow to point along gravity; (0, -1) points it down.
	 */
	public void setGravity(Vector3 gravity)
	{
		// atan2 measures from +x, and 90 degrees is added so that gravity (0, -1), at -90 degrees,
		// leaves the arrow at rotation 0, pointing down.
		gravityArrow.setRotationZ((float) Math.toDegrees(Math.atan2(gravity.getY(), gravity.getX())) + 90.0f);
	}

	public void setFuel(float seconds)
	{
		TextBuffer.shared.clear().append("Fuel ").append((int) Math.ceil(seconds));
		fuelText.setTextFrom(TextBuffer.shared);
	}

	/**
	 * The combo not yet banked shows as its points before the multiplier, and combo / 15 once that
	 * exceeds 1, as scoreForCombo banks it.
	 */
	public void setScore(long score, int comboPoints, int comboMultiplier)
	{
		TextBuffer.shared.clear().append(score);
		scoreText.setTextFrom(TextBuffer.shared);
		// Example: score 1500 with combo 40 and multiplier 3 shows 1500 and +40 x3; with
		// multiplier 1 only +40 shows.
		comboText.setVisible(comboPoints > 0);
		TextBuffer.shared.clear().append("+").append(comboPoints);
		if (comboMultiplier > 1)
			TextBuffer.shared.append(" x").append(comboMultiplier);
		comboText.setTextFrom(TextBuffer.shared);
	}

	public void setMultiplier(int multiplier)
	{
		TextBuffer.shared.clear().append("x").append(multiplier);
		multiplierText.setTextFrom(TextBuffer.shared);
	}

	/**
	 * A saucer of the given tier (20, 50 or 100) was captured.
	 */
	public void collectSaucer(int tier)
	{
		TextBuffer.shared.clear().append("Saucer ").append(tier);
		saucerText.setTextFrom(TextBuffer.shared);
		// The saucer label stays shown until resetDisplay hides it.
		saucerText.setVisible(true);
	}

	@Override
	public void draw(GlRenderer renderer)
	{
		// Expiry is checked only when the HUD is drawn, so a message hides on the first draw more
		// than 3000 ms after it was shown.
		if (messageText.visible && System.currentTimeMillis() - messageShownAt > MESSAGE_TIME)
			messageText.setVisible(false);
		super.draw(renderer);
	}
}
