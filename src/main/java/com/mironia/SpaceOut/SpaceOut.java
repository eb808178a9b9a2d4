/*
 * Owns the game loop: onCreate builds the shared objects and calls setupGame, which must end in
 * startGame, and until then onFrame does nothing. The touch and accelerometer callbacks only set
 * the volatile tapped and kicked flags and the tilt array. onFrame runs on the renderer's thread,
 * takes and clears those flags each frame, and drives a three-state screen machine of TITLE, PLAY
 * and RESULTS. Level results go out through the SharedPreferences keys "high.", "percent." and
 * "saucer." followed by the level id, and through the ScoreBoard.
 */
package com.mironia.SpaceOut;

import java.util.ArrayList;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import com.mironia.Z3DLib.FrameClock;
import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.FontAtlas;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * The base activity of the game: it makes the renderer, the font, the HUD, the sound player and
 * the settings, and runs the levels of the catalog that setupGame hands to startGame. A level
 * shows its title card until a tap, is played with the tilt as gravity, and ends on the results
 * screen when cleared or back on its title card when lost. Each level's high score and saucer
 * flag are saved under its id.
 */
public abstract class SpaceOut extends Activity implements SensorEventListener {

    /**
     * Replaced on every onCreate, so it always belongs to the latest activity.
     */
    public static SoundPlayer sounds;
    /** Texture of the saucer mesh, whose texture coordinates are all 0: plain white. */
    public static int saucerTexture = Constants.BLOCK_WHITE;
    /** Texture of the overlay pass over blocks that are not shown. */
    public static int overlayTexture = Constants.BLOCK_GREY;
    /** Fonts made outside the activity, kept for as long as its game runs. */
    static final ArrayList<FontAtlas> fonts = new ArrayList<FontAtlas>();

    /** The screens: a level's title card, play, and the results of a cleared level. */
    static final int TITLE = 0, PLAY = 1, RESULTS = 2;
    /** Point values and meteors of LevelScene's default mode. */
    static final int MODE = 1;
    /** Play time between two power-ups. */
    static final int POWERUP_INTERVAL_MS = 20000;
    /** A jolt above this many g kicks the balls. */
    static final float SHAKE_G = 2.5f;

    public FontAtlas font;
    public Stage hud;
    public boolean vibrationEnabled;

    protected Renderer renderer;
    protected GLSurfaceView view;
    protected LevelCatalog catalog;
    protected ScoreScreen scoreScreen;
    protected String edition;
    protected String store;
    SharedPreferences saved;
    ScoreBoard scoreBoard;

    LevelScene level;
    int levelId;
    int screen;
    private final FrameClock clock = new FrameClock();
    private long gameTime;
    private long nextPowerup;
    /**
     * Set on the UI thread by onTouchEvent and onSensorChanged, then read and reset on the
     * renderer's thread, hence volatile.
     */
    private volatile boolean tapped;
    private volatile boolean kicked;
    /** The tilt, as the gravity that the device feels in screen axes. */
    private final float[] tilt = { 0.0f, -SensorManager.GRAVITY_EARTH, 0.0f };

    public static void registerFont(FontAtlas atlas) {
        fonts.add(atlas);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setupGame, because startGame builds the ScoreBoard from these preferences.
        saved = getSharedPreferences("SpaceOut", MODE_PRIVATE);
        vibrationEnabled = saved.getBoolean("vibration", true);
        sounds = new SoundPlayer(this);
        fonts.clear();
        font = new FontAtlas(Typeface.DEFAULT, " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_abcdefghijklmnopqrstuvwxyz{|}~");
        hud = new Stage(font);
        renderer = new Renderer(this);
        // Frames arrive from the start, but onFrame returns early until startGame has set the
        // catalog.
        renderer.setFrameCallback(new Runnable() {
            @Override
            public void run() {
                onFrame();
            }
        });
        view = new GLSurfaceView(this);
        view.setRenderer(renderer);
        setContentView(view);
        setupGame(renderer);
    }

    /** Makes the catalog and the score screen and hands them to startGame. */
    public abstract void setupGame(Renderer renderer);

    /**
     * Keeps what it is given and shows the first level not yet cleared (a cleared level has a high
     * score); the level itself is made on the renderer's thread, at the next frame.
     */
    public void startGame(Renderer renderer, LevelCatalog catalog, ScoreScreen scoreScreen, String edition, String store) {
        this.renderer = renderer;
        this.catalog = catalog;
        this.scoreScreen = scoreScreen;
        this.edition = edition;
        this.store = store;
        scoreBoard = new ScoreBoard(saved);
        levelId = 1;
        // A level counts as cleared once its saved high score is above 0: with three levels and
        // the first two cleared, levelId ends at 3.
        while (levelId <= catalog.getLevelCount() && saved.getLong("high." + catalog.getLevelId(levelId), 0L) > 0L) {
            levelId++;
        }
        // With every level cleared the game begins again at the first.
        if (levelId > catalog.getLevelCount()) {
            levelId = 1;
        }
    }

    /** A refused licence disables the saucers and caps the rating at one pip. */
    public void onLicenseResult(boolean notLicensed, String response, String extra) {
        Saucer.setDisabled(notLicensed);
        DangerMeter.setSuppressed(notLicensed);
    }

    void onHighScore(LevelScene level, long highScore, float percent) {
        saved.edit().putLong("high." + level.getLevelLabel(), highScore)
                .putFloat("percent." + level.getLevelLabel(), percent).apply();
    }

    void onSaucerCaptured(LevelScene level, boolean collected) {
        saved.edit().putBoolean("saucer." + level.getLevelLabel(), collected).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view.onResume();
        SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        view.onPause();
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The accelerometer reads the opposite of gravity.
        float x = -event.values[0], y = -event.values[1], z = -event.values[2];
        tilt[0] = x;
        tilt[1] = y;
        tilt[2] = z;
        // Squared lengths are compared so no square root is needed: 2.5 g gives a threshold of
        // about 601 (m/s²)², while a device at rest reads about 96.
        if (x * x + y * y + z * z > SHAKE_G * SHAKE_G * SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH) {
            kicked = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down counts as a tap, and it is consumed here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            tapped = true;
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** One frame, on the renderer's thread: steps the screen shown and draws it. */
    void onFrame() {
        if (catalog == null) {
            return;
        }
        clock.tick();
        // The game clock moves by at most 100 ms a frame, so it stands still across a pause.
        int delta = Math.min(clock.getDeltaMillis(), 100);
        // A 5000 ms gap after a pause therefore adds only 100 ms to gameTime and to the delta
        // handed to the level.
        gameTime += delta;
        GlRenderer gl = renderer.getRenderer();
        // loadLevel also calls showTitle, so a newly made level always opens on its title card.
        if (level == null) {
            loadLevel(gl);
        }
        // Both flags are taken and cleared every frame whatever the screen, so a shake outside
        // play is dropped rather than kicking the balls later.
        boolean tap = tapped;
        tapped = false;
        boolean kick = kicked;
        kicked = false;
        SceneNode overlay;
        if (screen == TITLE) {
            level.updateIdle(renderer, gameTime);
            overlay = level.getHudRoot();
            if (tap) {
                screen = PLAY;
                // The first power-up comes a full interval after the tap, which is 20 s of game
                // time.
                nextPowerup = gameTime + POWERUP_INTERVAL_MS;
            }
        } else if (screen == PLAY) {
            overlay = hud;
            play(tap, kick, delta);
        } else {
            // Behind the results the level keeps running with the current tilt, but without taps,
            // kicks or power-ups.
            Vector3 gravity = Vector3.obtain(tilt[0], tilt[1], tilt[2]);
            level.update(renderer, gravity, gameTime, delta);
            gravity.release();
            scoreScreen.update(clock);
            overlay = scoreScreen;
            if (tap) {
                level.dispose(renderer);
                // After the last level the game wraps to level 1: with five levels, level 5 is
                // followed by level 1.
                levelId = levelId < catalog.getLevelCount() ? levelId + 1 : 1;
                loadLevel(gl);
                // The new level's title card replaces the results in this same frame.
                overlay = level.getHudRoot();
            }
        }
        level.draw(gl);
        renderer.drawOverlay(overlay);
    }

    private void play(boolean tap, boolean kick, int delta) {
        Vector3 gravity = Vector3.obtain(tilt[0], tilt[1], tilt[2]);
        if (tap) {
            level.updateTriggerRepeat();
        }
        if (kick) {
            level.kickBalls();
        }
        // The timer restarts even when nextPowerupType returns 0, which skips that power-up, so
        // power-ups stay 20 s apart.
        if (gameTime >= nextPowerup) {
            nextPowerup = gameTime + POWERUP_INTERVAL_MS;
            int type = level.nextPowerupType();
            if (type != 0) {
                level.applyPowerup(gravity, type);
            }
        }
        level.update(renderer, gravity, gameTime, delta);
        gravity.release();
        int state = level.getState();
        // State 3 is a cleared level; state 2, or fuel at or below 0, restarts the attempt under
        // the title card.
        if (state == 3) {
            showResults();
        } else if (state == 2 || level.getFuel() <= 0.0f) {
            // Every ball lost or the fuel out: the attempt is lost.
            showTitle();
        }
    }

    private void loadLevel(GlRenderer gl) {
        level = catalog.createLevel(gl, levelId);
        showTitle();
    }

    /** Starts the level afresh under its title card, with its saved high score and saucer. */
    private void showTitle() {
        String id = catalog.getLevelId(levelId);
        long highScore = saved.getLong("high." + id, 0L);
        // The level is started over each time its title card shows, both on first load and after a
        // lost attempt.
        level.start(renderer, MODE, true, true, false);
        level.setHighScore(highScore);
        // Without a saved high score there is nothing to rank, so -1 is passed; the world high
        // score is sent either way, and it is 0 when the board has none.
        level.setWorldRanking(highScore > 0L ? scoreBoard.getRank(id, highScore) : -1, scoreBoard.getHighScore(id));
        level.setSaucerCaptured(saved.getBoolean("saucer." + id, false));
        screen = TITLE;
    }

    /**
     * The level is cleared: its score and saucer bonus make the total, which may be a new high
     * score and goes to the score board. The results show it with the rating pips and saucers
     * of every level.
     */
    private void showResults() {
        String id = catalog.getLevelId(levelId);
        // A negative saucer result is clamped to 0 so it never lowers the total: a score of 1200
        // with saucer -1 gives 1200, and with saucer 50 gives 1250.
        long total = level.getScore() + Math.max(0, level.getSaucerResult());
        if (total > level.getHighScore()) {
            level.setHighScore(total);
        }
        // Submitted before the rank is read below, so the rank includes this result: with 900 and
        // 700 already on the board, a total of 800 ranks 2.
        scoreBoard.submit(null, id, System.currentTimeMillis(), (int) total, store, edition);
        // Behind the results the cleared level slows to a stop; while a level is played,
        // LevelScene.update holds its time at full speed.
        level.startSlowdown();
        int achieved = 0;
        int[] hits = new int[3];
        int[] counts = new int[3];
        for (int i = 1; i <= catalog.getLevelCount(); i++) {
            String key = catalog.getLevelId(i);
            // Each level adds the rating pips for its saved percent, against four achievable per
            // level.
            achieved += DangerMeter.levelFor(saved.getFloat("percent." + key, 0.0f));
            int tier = catalog.getSaucerTier(i);
            // A level whose tier is not 20, 50 or 100 counts towards no saucer column.
            int index = tier == 20 ? 0 : tier == 50 ? 1 : tier == 100 ? 2 : -1;
            if (index >= 0) {
                counts[index]++;
                if (saved.getBoolean("saucer." + key, false)) {
                    hits[index]++;
                }
            }
        }
        scoreScreen.setResults(total, achieved, 4 * catalog.getLevelCount(), catalog.getLevelTitle(levelId));
        for (int i = 0; i < 3; i++) {
            scoreScreen.setTargetResult(i, hits[i], counts[i]);
        }
        scoreScreen.setWorldStats(scoreBoard.getRank(id, total), scoreBoard.getHighScore(id));
        screen = RESULTS;
    }
}
