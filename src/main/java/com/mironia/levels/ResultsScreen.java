/*
 * Shows end-of-level results: a title, the total score, world rank and world high score, an
 * achieved-out-of-achievable count beside an icon, and hits out of count for three target saucers.
 * The constructor builds every label and sprite once with initial text and adds each as a widget.
 * setResults and setTargetResult first pass their values to ScoreScreen and then rewrite every
 * dynamic label from its fields through refreshLabels, while setWorldStats formats rank and score
 * directly. update runs each frame to animate the saucers and, when all achievable items were
 * achieved, the icon.
 */
package com.mironia.levels;

import android.content.Context;
import android.graphics.Typeface;
import android.util.FloatMath;

import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.Saucer;
import com.mironia.SpaceOut.ScoreScreen;
import com.mironia.SpaceOut.SpaceOut;
import com.mironia.Z3DLib.FrameClock;
import com.mironia.Z3DLib.TextBuffer;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.FontAtlas;
import com.mironia.Z3DLib.scene.Sprite;
import com.mironia.Z3DLib.scene.TextLabel;

public final class ResultsScreen extends ScoreScreen
{
	/**
	 * Index i in hitsLabels, countsLabels and targets refers to the same target, fed by
	 * targetHits[i] and targetCounts[i].
	 */
	private TextLabel[] hitsLabels = new TextLabel[3];
	private TextLabel[] countsLabels = new TextLabel[3];

	private TextLabel titleLabel;
	private TextLabel totalScoreLabel;
	private TextLabel rankLabel;
	private TextLabel worldHighScoreLabel;
	private Sprite icon;
	private TextLabel achievedLabel;
	private TextLabel achievableLabel;
	
	private Saucer[] targets = new Saucer[3];
	
	/**
	 * Seconds into the icon's two-second pulse, kept at or below 2 by update.
	 */
	private float elapsed = 0;
	
	public ResultsScreen(Context context)
	{
		Typeface fontType = Typeface.create("sans", Typeface.BOLD);
		// The atlas holds only the characters in this string; digits, comma, dash, slash and the
		// ordinal suffix letters used later are all among them.
		FontAtlas baseFont = new FontAtlas(fontType, 64, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789. -'\":;,?!&*()=%/");
		SpaceOut.registerFont(baseFont);
		
		titleLabel = new TextLabel(baseFont);
		titleLabel.setTextSize(0.25f);
		titleLabel.setText("Well done!");
		titleLabel.setAlignment(1, 1);
		titleLabel.setPosition(0.075f, 0.25f);
		addWidget(titleLabel);
		
		TextLabel tmp = new TextLabel(baseFont);
		tmp.setTextSize(0.2f);
		tmp.setText("Total score:");
		tmp.setAlignment(1, 1);
		tmp.setPosition(-0.55f, 0.05f);
		addWidget(tmp);
		
		tmp = new TextLabel(baseFont);
		tmp.setTextSize(0.15f);
		tmp.setText("World rank:");
		tmp.setAlignment(1, 1);
		tmp.setPosition(0.85f, 0.025f);
		addWidget(tmp);
		
		tmp = new TextLabel(baseFont);
		tmp.setTextSize(0.15f);
		tmp.setText("World high score:");
		tmp.setAlignment(1, 1);
		tmp.setPosition(0.85f, -0.4f);
		addWidget(tmp);
				
		totalScoreLabel = new TextLabel(baseFont);
		totalScoreLabel.setTextSize(0.4f);
		totalScoreLabel.setText("0,000,000");
		totalScoreLabel.setAlignment(1, 1);
		totalScoreLabel.setPosition(-0.55f, -0.2f);
		addWidget(totalScoreLabel);
		
		rankLabel = new TextLabel(baseFont);
		rankLabel.setTextSize(0.35f);
		rankLabel.setText("-");
		rankLabel.setAlignment(1, 1);
		rankLabel.setPosition(0.85f, -0.175f);
		rankLabel.setColor(1.0f, 0.8f, 0.0f);
		addWidget(rankLabel);
		
		worldHighScoreLabel = new TextLabel(baseFont);
		worldHighScoreLabel.setTextSize(0.2f);
		worldHighScoreLabel.setText("-");
		worldHighScoreLabel.setAlignment(1, 1);
		worldHighScoreLabel.setPosition(0.85f, -0.55f);
		addWidget(worldHighScoreLabel);
		
		icon = new Sprite(context, Constants.RESULT_ICON);
		icon.setUniformScale(0.4f);
		icon.setPosition(-0.7f, -0.5f);
		addWidget(icon);
		
		achievedLabel = new TextLabel(baseFont);
		achievedLabel.setTextSize(0.3f);
		achievedLabel.setText("180");
		achievedLabel.setAlignment(2, 1);
		achievedLabel.setPosition(-0.15f, -0.45f);
		addWidget(achievedLabel);
		
		tmp = new TextLabel(baseFont);
		tmp.setTextSize(0.3f);
		tmp.setText("/");
		tmp.setAlignment(1, 1);
		tmp.setPosition(-0.1f, -0.5f);
		addWidget(tmp);
		
		achievableLabel = new TextLabel(baseFont);
		achievableLabel.setTextSize(0.3f);
		achievableLabel.setText("300");
		achievableLabel.setAlignment(0, 1);
		achievableLabel.setPosition(-0.05f, -0.55f);
		addWidget(achievableLabel);
		
		// Each saucer sits 0.25 to the left of its hits label. The saucers are at x -0.9, -0.15
		// and 0.6, and the labels at i * 0.75 - 0.65, which gives -0.65, 0.1 and 0.85.
		for (int i=0; i < 3; i++)
		{
			if (i == 1)
				targets[1] = new Saucer(50, -0.14999998f, -0.85f, false);
			else if (i == 2)
				targets[2] = new Saucer(100, 0.6f, -0.85f, false);
			else
				targets[0] = new Saucer(20, -0.9f, -0.85f, false);
			targets[i].setUniformScale(0.2f);
			targets[i].setSparkScale(0.05f);
			addWidget(targets[i]);
			
			hitsLabels[i] = new TextLabel(baseFont);
			hitsLabels[i].setTextSize(0.2f);
			hitsLabels[i].setText("10");
			hitsLabels[i].setAlignment(2, 1);
			hitsLabels[i].setPosition(i * 0.75f - 0.65f, -0.815f);
			addWidget(hitsLabels[i]);
			
			tmp = new TextLabel(baseFont);
			tmp.setTextSize(0.2f);
			tmp.setText("/");
			tmp.setAlignment(1, 1);
			tmp.setPosition(i * 0.75f - 0.6f, -0.85f);
			addWidget(tmp);
			
			countsLabels[i] = new TextLabel(baseFont);
			countsLabels[i].setTextSize(0.2f);
			countsLabels[i].setText("20");
			countsLabels[i].setAlignment(0, 1);
			countsLabels[i].setPosition(i * 0.75f - 0.55f, -0.88500005f);
			addWidget(countsLabels[i]);
		}
	}
	
	private void refreshLabels()
	{
		// Every label is filled from the one shared TextBuffer, so each setTextFrom follows its
		// own clear and append before the buffer is reused. All dynamic labels are rebuilt
		// whichever value changed.
		TextBuffer.shared.clear().append(levelName).append(" Complete!");
		titleLabel.setTextFrom(TextBuffer.shared);
		
		TextBuffer.shared.clear().append(totalScore);
		totalScoreLabel.setTextFrom(TextBuffer.shared);
		TextBuffer.shared.clear().append(achieved);
		achievedLabel.setTextFrom(TextBuffer.shared);
		TextBuffer.shared.clear().append(achievable);
		achievableLabel.setTextFrom(TextBuffer.shared);
		
		for (int i=0; i < 3; i++)
		{
			TextBuffer.shared.clear().append(targetHits[i]);
			hitsLabels[i].setTextFrom(TextBuffer.shared);
			TextBuffer.shared.clear().append(targetCounts[i]);
			countsLabels[i].setTextFrom(TextBuffer.shared);
		}
	}
	
	@Override
	public void setTargetResult(int index, int hits, int count)
	{
		super.setTargetResult(index, hits, count);
		
		refreshLabels();
	}
	
	@Override
	public void setWorldStats(int rank, long score)
	{
		// -1 shows as a dash. Otherwise the last two digits 11, 12 and 13 take th (111th). A last
		// digit of 1, 2 or 3 then takes st, nd or rd (21st, 102nd), and any other rank takes th.
		if (rank == -1)
			TextBuffer.shared.clear().append("-");
		else
		{
			TextBuffer.shared.clear().append(rank, true);
			if (rank % 100 == 11 || rank % 100 == 12 || rank % 100 == 13)
				TextBuffer.shared.append("th");
			else if (rank % 10 == 1)
				TextBuffer.shared.append("st");
			else if (rank % 10 == 2)
				TextBuffer.shared.append("nd");
			else if (rank % 10 == 3)
				TextBuffer.shared.append("rd");
			else
				TextBuffer.shared.append("th");
		}	
		rankLabel.setTextFrom(TextBuffer.shared);
		
		// A score of zero or less shows as a dash.
		if (score <= 0)
			TextBuffer.shared.clear().append("-");
		else
			TextBuffer.shared.clear().append(score);
		worldHighScoreLabel.setTextFrom(TextBuffer.shared);
	}
	
	@Override
	public void setResults(long score, int achieved, int achievable, String levelName)
	{
		super.setResults(score, achieved, achievable, levelName);
		
		refreshLabels();
	}
	
	@Override
	public void update(FrameClock ticker)
	{
		float deltaT = ticker.getDeltaMillis() / 1000f;
		
		// saucer animation
		Vector3 gravity = Vector3.obtain(0, -1, 0);
		// gravity becomes (0, -110, 0). It and eye are shared by all three saucers this frame
		// and recycled afterwards.
		gravity.scale(110);
		Vector3 eye = Vector3.obtain(0, 0, 150);		
		for (int i=0; i < 3; i++)
			targets[i].update(gravity, deltaT, eye);
		gravity.release();
		eye.release();
				
		// icon animation, pulsing with a period of two seconds
		elapsed += deltaT;
		// A loop, not a single subtraction, keeps elapsed at or below 2 even after a frame longer
		// than two seconds.
		while (elapsed > 2)
			elapsed -= 2;
		if (achieved == achievable)
		{
			// 0.017453292 is pi / 180, so the angle is elapsed * pi radians and the sine completes
			// one cycle every two seconds. The scale swings between 0.35 and 0.45, reaching 0.45
			// at elapsed = 0.5.
			icon.setUniformScale(0.4f + 0.05f * FloatMath.sin(elapsed * 180 * 0.017453292f));
			icon.rotateZ(deltaT * 60);
		}
		
		// saucer animation speed
		for (int i=0; i < 3; i++)
			if (targetHits[i] == targetCounts[i])
				targets[i].setSparkTime(2);
	}
}
