/*
 * Gathers the generated resource ids of the game's textures and raw sounds as static constants, so
 * that callers hand a renderer or sound player one named int rather than reaching into R; the
 * class only holds constants and can't be instantiated.
 */
package com.mironia.SpaceOut;

import com.mironia.SpaceOutFull.R;

/**
 * Textures and sounds used only inside the game package. The sounds are raw resources that the
 * sound player loads and plays by id.
 */
public final class Assets {
    public static final int SNOW_TEXTURE = R.drawable.snow;
    public static final int sparkTexture = R.drawable.spark;

    public static final int SOUND_SHIELD_HIT = R.raw.shield_hit;
    /**
     * The five count sounds are separate fields, not an array, so code that picks one from a
     * number has to map that number to a field itself.
     */
    public static final int SOUND_COUNT_1 = R.raw.count_1;
    public static final int SOUND_COUNT_2 = R.raw.count_2;
    public static final int SOUND_COUNT_3 = R.raw.count_3;
    public static final int SOUND_COUNT_4 = R.raw.count_4;
    public static final int SOUND_COUNT_5 = R.raw.count_5;
    public static final int SOUND_BONUS_SPAWN = R.raw.bonus_spawn;
    public static final int SOUND_MULTIPLIER = R.raw.multiplier;
    public static final int SOUND_EXPLOSION = R.raw.explosion;
    public static final int SOUND_SPEED = R.raw.speed;
    public static final int SOUND_RESPAWN = R.raw.respawn;
    public static final int SOUND_BONUS_POINTS = R.raw.bonus_points;
    public static final int SOUND_SPLIT = R.raw.split;
    public static final int SOUND_CHECKPOINT = R.raw.checkpoint;
    public static final int SOUND_SHIELD_ON = R.raw.shield_on;
    public static final int SOUND_SLOW = R.raw.slow;
    public static final int SOUND_KICK = R.raw.kick;

    public static final int tickSound = R.raw.tick;
    public static final int alarmSound = R.raw.alarm;
    public static final int captureSound = R.raw.capture;

    private Assets() {
    }
}
