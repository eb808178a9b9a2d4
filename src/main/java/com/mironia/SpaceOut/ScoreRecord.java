/*
 * Holds one score entry and tests whether given field values match it exactly, treating two null
 * strings as equal.
 */
package com.mironia.SpaceOut;

final class ScoreRecord
{
	private ScoreBoard owner;
	public String playerName;
	public String tag;
	public long timestamp;
	public int score;
	public String region;
	public String comment;

	public ScoreRecord(ScoreBoard scoreBoard, String playerName, String tag, long timestamp, int score, String region, String comment)
	{
		owner = scoreBoard;
		this.playerName = playerName;
		this.tag = tag;
		this.timestamp = timestamp;
		this.score = score;
		this.region = region;
		this.comment = comment;
	}

	private static boolean equalsNullable(String a, String b)
	{
		// Null-aware equality: null matches only null, so (null, null) is true and (null, "x") is
		// false.
		return (a != null) ? a.equals(b) : b == null;
	}

	public boolean matches(String playerName, String tag, long timestamp, int score, String region, String comment)
	{
		return equalsNullable(playerName, this.playerName)
				&& equalsNullable(tag, this.tag)
				&& this.timestamp == timestamp
				&& this.score == score
				&& equalsNullable(this.region, region) && equalsNullable(this.comment, comment);
	}
}
