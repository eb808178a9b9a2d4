/*
 * Keeps every submitted score in memory and mirrors the whole list to SharedPreferences under
 * "scores" as a JSON array of six-element arrays: player name, tag, timestamp, score, region and
 * comment. The constructor reloads that list, and submit appends a new record and rewrites the
 * whole list. getRank and getHighScore scan only the records whose tag matches. Nothing is ever
 * removed.
 */
package com.mironia.SpaceOut;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.SharedPreferences;

/**
 * The scores submitted for each level, kept on the device; it answers the world rank of a score
 * and the world high score of a level from them. The tag of a record is the level id.
 */
final class ScoreBoard
{
	private final SharedPreferences store;
	private final ArrayList<ScoreRecord> records = new ArrayList<ScoreRecord>();

	ScoreBoard(SharedPreferences store)
	{
		this.store = store;
		try {
			JSONArray saved = new JSONArray(store.getString("scores", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				JSONArray r = saved.getJSONArray(i);
				records.add(new ScoreRecord(this, r.isNull(0) ? null : r.getString(0), r.getString(1), r.getLong(2),
						r.getInt(3), r.isNull(4) ? null : r.getString(4), r.isNull(5) ? null : r.getString(5)));
			}
		} catch (JSONException e) {
			// Unreadable saved data drops every record, including those already parsed, so the
			// board starts empty rather than half-loaded.
			records.clear();
		}
	}

	/** Keeps a score once: the same submission again is ignored. */
	void submit(String playerName, String tag, long timestamp, int score, String region, String comment)
	{
		for (ScoreRecord record : records) {
			if (record.matches(playerName, tag, timestamp, score, region, comment)) {
				return;
			}
		}
		records.add(new ScoreRecord(this, playerName, tag, timestamp, score, region, comment));
		// Name, region and comment go in as JSON null when absent, and the constructor's isNull
		// checks turn them back into null.
		JSONArray all = new JSONArray();
		for (ScoreRecord record : records) {
			all.put(new JSONArray().put(orNull(record.playerName)).put(record.tag).put(record.timestamp)
					.put(record.score).put(orNull(record.region)).put(orNull(record.comment)));
		}
		store.edit().putString("scores", all.toString()).apply();
	}

	private static Object orNull(String s)
	{
		return s == null ? JSONObject.NULL : s;
	}

	/** 1 for the best score of the level, -1 when the level has no scores. */
	int getRank(String tag, long score)
	{
		// Rank is one plus the count of strictly higher scores for the tag, so ties share a rank:
		// with 500, 300 and 300 stored, 300 ranks 2 and 600 ranks 1.
		int rank = 1;
		boolean any = false;
		for (ScoreRecord record : records) {
			if (record.tag.equals(tag)) {
				any = true;
				if (record.score > score) {
					rank++;
				}
			}
		}
		return any ? rank : -1;
	}

	/** 0 when the level has no scores. */
	long getHighScore(String tag)
	{
		long best = 0L;
		for (ScoreRecord record : records) {
			if (record.tag.equals(tag) && record.score > best) {
				best = record.score;
			}
		}
		return best;
	}
}
