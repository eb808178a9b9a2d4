package com.mironia.SpaceOut;

import android.util.FloatMath;
import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.SeededRandom;
import com.mironia.Z3DLib.TextBuffer;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.scene.Sphere;
import com.mironia.Z3DLib.scene.Sprite;
import com.mironia.Z3DLib.scene.TextLabel;
import com.mironia.Z3DLib.texture.GlRenderer;

public final class LevelScene extends RibbonTrail {

    /**
     * Static scratch buffer for applyPowerup's split, holding the indices of the balls in play at
     * the moment of the split. Being static, it is shared by every LevelScene instance.
     */
    private static int[] splitSources = new int[16];
    /**
     * Seconds left on a shock countdown. Its whole-number part picks the beam frame and the tier
     * sound, and reaching zero sets off the blast in update.
     */
    private float shockTimer;
    /**
     * Chooses the blast strength when shockTimer runs out: 2000 instead of 18 / worldScale.
     */
    private boolean bigShock;
    /**
     * Sum of time-scaled seconds since start; it drives the thruster flip cycle in update.
     */
    private float scaledTime;
    private float fuel;
    /**
     * Total of totalHits over all groups, summed in start; feeds computeMaxScore.
     */
    private int blockCount;
    /**
     * The world saucer; vortexRing is its small HUD copy, shown with the opposite captured flag.
     */
    private Saucer vortex;
    private Saucer vortexRing;
    private boolean saucerCaptured;
    /**
     * gameTime, in milliseconds, at which updateTriggerRepeat last restarted the repeat trigger.
     */
    private long lastRepeatTime;
    /**
     * Latest time passed to update or updateIdle, in milliseconds; the shield sound throttle and
     * the repeat trigger compare against it.
     */
    private long gameTime;
    /**
     * Block destructions left before a meteor spawn is forced; between resets each destruction
     * also spawns with chance 1 / countdown.
     */
    private int spawnCountdown;
    /**
     * Multiplier reached in start's replay of the meteor spawns, kept apart from the live
     * multiplier and used only by computeMaxScore.
     */
    private int scoreMultiplier;
    /**
     * Points gathered in start's replay of a full clear, used as the base of computeMaxScore
     * outside mode 0.
     */
    private int bonusScore;
    /**
     * Points per destroyed block and per extra combo hit; start sets them from the mode (10/5,
     * 20/10 or 50/25).
     */
    private int pointsPerBlock;
    private int pointsStep;
    /**
     * Fixed pool in which inPlay marks a slot in play.
     */
    private Actor[] balls = new Actor[16];
    private float ballRadius = 1.0f;
    /**
     * Number of balls whose inPlay is set; update and the split powerup keep it in step with the
     * flags.
     */
    private int aliveCount = 0;
    /**
     * Solid wall hits the current combo may still survive; each block hit refills it to
     * aliveCount.
     */
    private int wallHitsLeft = 0;
    private float gravityStrength = 110.0f;
    private float maxSpeed = 60.0f;
    private float minSpeed = 20.0f;
    /**
     * bounceBall scales the reversed tangential part by 2 - dampening, so 0.8 keeps one fifth of
     * the tangential direction after a bounce.
     */
    private float dampening = 0.8f;
    /**
     * Speed factor for a head-on bounce, within 45 degrees of the surface normal.
     */
    private float kickFactor = 1.5f;
    /**
     * Velocity fraction lost per second, applied per substep as 1 - friction * stepTime.
     */
    private float friction = 0.5f;
    /**
     * Rate at which the camera eye follows its target, per second; applyScale multiplies it by the
     * world scale.
     */
    private float pull = 3.0f;
    private Vector3 cameraEye = new Vector3();
    /**
     * Rate at which the framed extents follow the balls, per second; it is scaled with pull.
     */
    private float smoothing = 2.0f;
    /**
     * Smoothed framing rectangle in transformed space, stored as left, bottom, right and top.
     */
    private float[] extents = new float[4];
    /**
     * Substep rate limit: update splits a frame so that no substep is longer than 1 / stepLimit
     * seconds.
     */
    private float stepLimit = 20.0f;
    private Vector2 startPosition = new Vector2();
    /**
     * Block groups in the order they were added; triggers and balls refer to a group by its index
     * here.
     */
    private BlockGroup[] blockGroups = new BlockGroup[20];
    private int groupCount = 0;
    /**
     * Every slot is allocated in the constructor; type 0 marks a slot that updateTriggers skips.
     */
    private Trigger[] triggers = new Trigger[128];
    /**
     * Scratch list of trigger indices already visited by a chain walk, used to stop on cycles.
     */
    private int[] visitedTriggers = new int[128];
    private int visitedCount = 0;
    /**
     * Force fields added through addBurst; room for two.
     */
    private Burst[] bursts = new Burst[2];
    private int burstCount = 0;
    private long highScore = 0L;
    /**
     * Scale that start applies each run; worldScale is the live value that scale triggers change.
     */
    private float initialScale = 1.0f;
    private float worldScale = 1.0f;
    /**
     * Phase set at the start of each run through setPhase.
     */
    private float initialPhase = 0.0f;
    /**
     * Angle by which update rotates the gravity direction; gravity-rotation triggers add to it
     * during play.
     */
    private float gravityRotation = 0.0f;
    private boolean mirrorY = false;
    private boolean mirrorX = false;
    /**
     * Values that start copies into gravityRotation, mirrorY and mirrorX for each run.
     */
    private float startGravityRotation = 0.0f;
    private boolean startMirrorY = false;
    private boolean startMirrorX = false;
    /**
     * Powerup types that nextPowerupType cycles through; room for eight, one taken by the
     * constructor.
     */
    private int[] powerupTypes = new int[8];
    private int powerupTypeCount = 0;
    private int powerupTypeIndex = 0;
    /**
     * Live score multiplier, raised by meteors and powerups and capped at 16 on the meteor paths.
     */
    private int multiplier = 1;
    /**
     * targetSpeed is where currentSpeed heads at 0.5 per second; currentSpeed is passed to
     * setTailRatio.
     */
    private float targetSpeed = 1.0f;
    private float boostTimer = 0.0f;
    private float currentSpeed = 1.0f;
    /**
     * Global time factor for the physics; it eases toward targetTimeScale at timeScaleRate per
     * second going down and 1 per second going up.
     */
    private float timeScale = 1.0f;
    private float targetTimeScale = 1.0f;
    private float timeScaleRate = 6.0f;
    /**
     * Seconds left on the slow powerup; slowFactor eases toward targetSlowFactor at 1 per second
     * and scales trigger time, fuel drain and light.
     */
    private float slowTimer = 0.0f;
    private float slowFactor = 1.0f;
    private float targetSlowFactor = 1.0f;
    /**
     * Seconds left of the shield; while positive, balls bounced by blocks get power 5 and the
     * shield trail records positions.
     */
    float shieldTime = 0.0f;
    private long lastShieldSoundTime = 0L;
    /**
     * Factor applied to computeMaxScore, so it changes the percentages shown.
     */
    private float difficulty = 1.0f;
    /**
     * Set by stop; start and update copy it into the inherited stopped flag.
     */
    private boolean ended = false;
    /**
     * When set, the arena is a circle of boundsRadius around boundsCenter and the polygon is an
     * obstacle inside it.
     */
    private boolean circleBounds = false;
    private Vector2 boundsCenter = new Vector2();
    private float boundsRadius = 0.0f;
    /**
     * Trigger slot restarted by updateTriggerRepeat; -1 turns the repeat off.
     */
    private int repeatTrigger = -1;
    /**
     * Subtracted from the view vector before it becomes the gravity direction, and added back for
     * the meteor pull.
     */
    private Vector2 shipOffset = new Vector2(0.0f, 0.0f);
    private boolean lowerCamera = false;
    /**
     * Game mode 0, 1 or 2; it picks the block points, the meteor spawning and how the maximum
     * score is computed.
     */
    private int mode = 1;
    /**
     * Reset value of spawnCountdown after each meteor spawn.
     */
    private int blockSpawnInterval = 20;
    private boolean bonusEnabled = false;
    /**
     * Highest substep count seen in any update call.
     */
    private int maxSubsteps = 0;
    /**
     * Fuel at the start of each run; fuel drains by scaled time while playing.
     */
    private float maxFuel;
    private GridMesh beam;
    private Sparks sparks;
    private TrailRenderer shieldTrail;
    private SceneNode thruster;
    private SpaceOut game;
    private int levelNumber;
    private String levelLabel;
    private String levelName;
    private SceneNode hudRoot;
    private TextLabel worldScoreText;
    private TextLabel worldRankText;
    private long score;
    private int pendingCombo;
    private SnowParticles snow;
    private Meteor[] meteors;
    private SeededRandom rng;

    /**
     * Builds the scene graph once per level: a ball template with a sphere and the shock beam,
     * sparks, shield trail, snow, 20 meteors, the 16-ball pool with checkpoint and respawn
     * sprites, and the HUD labels. Per-run values are set later by start.
     */
    public LevelScene(SpaceOut game, GlRenderer gl, int wallTexture, int levelNumber, int levelTotal, String levelLabel, String levelName, float maxFuel)
    {
        super(wallTexture);
        // The beam is attached to the template, and each ball's body sprite is a copy of this
        // template.
        SceneNode ballTemplate = new SceneNode();
        Sphere sphere = new Sphere(Constants.BALL_TEXTURE, (byte)0);
        sphere.setPitch(90.0f);
        ballTemplate.addChild(sphere);
        this.maxFuel = maxFuel;
        this.beam = new GridMesh(gl, Constants.SHOCK_TEXTURE, 4, 4, false);
        this.beam.setVisible(false);
        this.beam.setPosition(0.0f, 0.0f, 1.0f);
        this.beam.setLayer(8);
        ballTemplate.addChild(this.beam);
        this.sparks = new Sparks(gl);
        addChild(this.sparks);
        this.shieldTrail = new TrailRenderer(gl);
        this.shieldTrail.setVisible(false);
        addChild(this.shieldTrail);
        GridMesh thrusterMesh = new GridMesh(gl, Constants.THRUSTER_TEXTURE, 4, 2, true);
        thrusterMesh.setAlpha(0.25F);
        thrusterMesh.setFrame(7);
        thrusterMesh.setLayer(4);
        this.thruster = new SceneNode(thrusterMesh);
        this.thruster.setUniformScale(5.0f);
        this.thruster.setPosition(0.0f, 0.0f, 1.0f);
        // The glow sprite is not added to the scene here; it is wrapped by each ball's respawn
        // Spinner.
        Sprite glowSprite = new Sprite(game, Constants.GLOW_TEXTURE);
        glowSprite.setUniformScale(5.0f);
        glowSprite.setPosition(0.0f, 0.0f, 1.0f);
        glowSprite.setLayer(3);
        this.game = game;
        this.levelNumber = levelNumber;
        this.levelLabel = levelLabel;
        this.levelName = levelName;
        this.hudRoot = new SceneNode();
        // The high-score label must be the first child of hudRoot and the danger meter the second:
        // setHighScore fetches them by child index 0 and 1.
        TextLabel highScoreText = new TextLabel(this.game.font);
        highScoreText.setTextSize(0.275f);
        highScoreText.setAlignment(1, 1);
        highScoreText.setOffset(0.0f, -0.4f);
        highScoreText.setColor(1.0f, 1.0f, 1.0f);
        this.hudRoot.addChild(highScoreText);
        DangerMeter dangerMeter = new DangerMeter(this.game);
        dangerMeter.setUniformScale(0.2f);
        dangerMeter.setOffset(0.0f, -0.6f);
        this.hudRoot.addChild(dangerMeter);
        // The value equals the field here, so no onHighScore callback fires; this only fills the
        // label and the meter.
        setHighScore(this.highScore);
        TextLabel nameText = new TextLabel(this.game.font);
        nameText.setTextSize(0.3f);
        nameText.setAlignment(1, 1);
        nameText.setText(this.levelName);
        nameText.setOffset(0.0f, 0.0f);
        this.hudRoot.addChild(nameText);
        TextLabel levelText = new TextLabel(this.game.font);
        levelText.setTextSize(0.15f);
        levelText.setAlignment(0, 1);
        levelText.setText("Level " + this.levelNumber + " / " + levelTotal);
        levelText.setOffset(-0.8f, 0.3f);
        levelText.setColor(1.0f, 1.0f, 1.0f);
        this.hudRoot.addChild(levelText);
        TextLabel highScoreCaption = new TextLabel(this.game.font);
        highScoreCaption.setTextSize(0.1f);
        highScoreCaption.setAlignment(1, 1);
        highScoreCaption.setText("High score:");
        highScoreCaption.setOffset(0.0f, -0.25f);
        highScoreCaption.setColor(1.0f, 1.0f, 1.0f);
        this.hudRoot.addChild(highScoreCaption);
        TextLabel rankCaption = new TextLabel(this.game.font);
        rankCaption.setTextSize(0.1f);
        rankCaption.setAlignment(1, 1);
        rankCaption.setText("World ranking:");
        rankCaption.setOffset(-0.85f, -0.25f);
        rankCaption.setColor(1.0f, 1.0f, 1.0f);
        this.hudRoot.addChild(rankCaption);
        TextLabel worldScoreCaption = new TextLabel(this.game.font);
        worldScoreCaption.setTextSize(0.1f);
        worldScoreCaption.setAlignment(1, 1);
        worldScoreCaption.setText("World high score:");
        worldScoreCaption.setOffset(0.85f, -0.25f);
        worldScoreCaption.setColor(1.0f, 1.0f, 1.0f);
        this.hudRoot.addChild(worldScoreCaption);
        this.worldScoreText = new TextLabel(this.game.font);
        this.worldScoreText.setTextSize(0.2f);
        this.worldScoreText.setAlignment(1, 1);
        this.worldScoreText.setOffset(0.85f, -0.375f);
        this.worldScoreText.setColor(1.0f, 1.0f, 1.0f);
        this.worldScoreText.setText("-");
        this.hudRoot.addChild(this.worldScoreText);
        this.worldRankText = new TextLabel(this.game.font);
        this.worldRankText.setTextSize(0.2f);
        this.worldRankText.setAlignment(1, 1);
        this.worldRankText.setOffset(-0.85f, -0.375f);
        this.worldRankText.setColor(1.0f, 0.8f, 0.0f);
        this.worldRankText.setText("-");
        this.hudRoot.addChild(this.worldRankText);
        this.hudRoot.setOffset(0.0f, 0.05f);
        this.startPosition.set(0.0F, 0.0F);
        this.score = 0L;
        this.pendingCombo = 0;
        // Only slot 0 is put in play by start; the other slots wait for the split powerup.
        for (int i = 0; i < 16; i++) {
            this.balls[i] = new Actor(this);
            this.balls[i].bodySprite = ballTemplate.copy();
            this.balls[i].bodySprite.setVisible(false);
            addChild(this.balls[i].bodySprite);
            // Every checkpoint marker is built from the same thruster node, and every respawn glow
            // from the same glow sprite.
            this.balls[i].checkpointSprite = new Spinner(this.thruster);
            this.balls[i].checkpointSprite.setVisible(false);
            addChildFirst(this.balls[i].checkpointSprite);
            this.balls[i].respawnSprite = new Spinner(glowSprite);
            this.balls[i].respawnSprite.setVisible(false);
            addChildFirst(this.balls[i].respawnSprite);
        }
        // Each trigger starts with type 0 and does nothing until a set*Trigger call gives it a
        // type.
        for (int i = 0; i < 128; i++) {
            this.triggers[i] = new Trigger(this);
        }
        this.snow = new SnowParticles(Assets.SNOW_TEXTURE);
        addChild(this.snow);
        setTallWalls();
        setNarrowScale();
        // Every level's powerup cycle begins with type 6, which doubles the multiplier.
        addPowerupType(6);
        this.meteors = new Meteor[20];
        for (int i = 0; i < 20; i++) {
            this.meteors[i] = new Meteor(gl);
            addChild(this.meteors[i]);
        }
        // Seeded with the level number; start reseeds it from the first block group and the mode
        // so that the replay and real play draw the same numbers.
        this.rng = new SeededRandom(levelNumber);
    }

    /**
     * Banks the pending combo at the current multiplier. Runs on a solid-wall hit once
     * wallHitsLeft runs out, and whenever getState reports the level over.
     */
    private void flushCombo()
    {
        // Example: pendingCombo 31 with pointsStep 10 gives 30 * 10 * 2 = 600 from scoreForCombo,
        // and multiplier 3 banks 1800.
        this.score += scoreForCombo(this.pendingCombo) * this.multiplier;
        this.pendingCombo = 0;
    }

    // Highest score that the level can yield, used for the percentage display.
    private long computeMaxScore()
    {
        long total;
        // Mode 0 has no meteors, so the bound assumes every block and the full combo at the top
        // multiplier of 16. Example: 100 blocks at 10 points and step 5 give (1000 + 99 * 5 * 6) *
        // 16 = 63520.
        if (this.mode == 0) {
            total = (this.blockCount * this.pointsPerBlock + 0L + scoreForCombo(this.blockCount)) * 16L;
        } else {
            // Other modes use the replay from start: bonusScore plus the full combo at the
            // replayed multiplier, with mode 2 raised by 10 percent.
            total = this.bonusScore + 0L + scoreForCombo(this.blockCount) * this.scoreMultiplier;
            if (this.mode == 2) {
                total = (long) (total * 1.1F);
            }
        }
        return (long) (total * this.difficulty);
    }

    // Speed after the ramp-up so that the distance is still covered within the duration.
    private static float cruiseSpeed(float distance, float duration, float rampUp, float rampDown)
    {
        // The ramp terms are weighted by zero, so covered equals distance; ramps that start or end
        // at rest cover half the cruise speed over their length, hence the halves in cruiseTime.
        // Example: distance 10, duration 5, rampUp 2 gives 10 / 4 = 2.5, the ramp covering 2.5 and
        // three seconds of cruise 7.5.
        float covered = distance - 0.0F * (0.5F * rampUp) - 0.0F * (0.5F * rampDown);
        float cruiseTime = -rampUp * 0.5F + duration - rampDown * 0.5F;
        return covered / cruiseTime;
    }

    /**
     * Marks a trigger as eased, so updateTriggers derives progress from elapsed time through the
     * ramp profile instead of rate * step; start and end speeds are zero.
     */
    private void setupEasing(int index, float cruise, float rampUp, float rampDown)
    {
        Trigger trigger = this.triggers[index];
        trigger.eased = true;
        trigger.startSpeed = 0.0F;
        trigger.cruiseSpeed = cruise;
        trigger.endSpeed = 0.0F;
        trigger.rampUpTime = rampUp;
        trigger.rampDownTime = rampDown;
    }

    /**
     * Sets paused on every trigger reachable from index through next and, for group triggers (type
     * 13), through their children. visitedTriggers records visited indices and is shared across the
     * recursion. The walk stops at a negative next or at an index already recorded, so cyclic
     * chains end. It holds at most 128 visits.
     */
    private void markTriggerChain(int index, boolean paused, boolean newChain) {
        if (newChain) {
            this.visitedCount = 0;
        }
        while (index >= 0) {
            this.triggers[index].paused = paused;
            this.visitedTriggers[(visitedCount++)] = index;
            // Group triggers recurse with newChain false so the children share the same visited
            // list and a child reached twice is not walked again.
            if (triggers[index].type == 13) {
                for (int i = 0; i < triggers[index].children.length; i++) {
                    markTriggerChain(triggers[index].children[i], paused, false);
                }
            }
            index = triggers[index].next;
            // The check runs after moving to next, so a chain that loops back to any visited
            // trigger stops before marking it again.
            for (int i = 0; i < visitedCount; i++) {
                if (visitedTriggers[i] == index) {
                    return;
                }
            }
        }
    }

    /**
     * Bounces ball off a surface with the given normal. It moves the fraction timeDelta of the way
     * to target and then rebuilds the velocity. Speed stays within [minSpeed, maxSpeed], except
     * during a kick (scale > 0), when the upper cap is skipped.
     */
    private void bounceBall(Actor ball, float timeDelta, Vector2 target, Vector2 normal) {
        // The shield hit sound plays at most once per 1000 ms of gameTime, however many bounces
        // happen in between.
        if (shieldTime > 0.0f && gameTime > lastShieldSoundTime + 1000L) {
            SpaceOut.sounds.play(Assets.SOUND_SHIELD_HIT);
            lastShieldSoundTime = gameTime;
        }
        // target is the predicted end of the substep and timeDelta the hit fraction, so the ball
        // is placed at the contact point; a fraction of 0 leaves it where it is.
        ball.position.lerpTo(target, timeDelta);
        Vector2 moveDirection = Vector2.obtain();
        // A 0.001 nudge along the normal lifts the ball off the surface so the next sweep starts
        // on the normal's side.
        moveDirection.setScaled(normal, 0.001f);
        ball.position.add(moveDirection);
        float moveLength = ball.velocity.length();
        ball.velocity.normalize();
        float directionDot = normal.dot(ball.velocity);
        // A dot below -0.707 means the ball met the surface within 45 degrees of head-on.
        if (directionDot < -0.707f && ball.kickTime == 0.0f) {
            moveLength *= kickFactor;
        }
        if (moveLength > maxSpeed && ball.kickTime == 0.0f) {
            moveLength = maxSpeed;
        }
        if (moveLength < minSpeed) {
            moveLength = minSpeed;
        }
        // launchPending is a one-shot flag: the next bounce launches at 2.25 * maxSpeed and
        // clears it.
        if (ball.launchPending) {
            moveLength = 2.25f * maxSpeed;
            ball.launchPending = false;
        }
        // After this flip the velocity points along the normal's side. The next steps keep the
        // normal part and turn the tangential part into -(1 - dampening) of itself. Example: speed
        // 5 along (0.6, -0.8) onto normal (0, 1) is a head-on hit, so 7.5, raised to minSpeed 20;
        // the direction becomes (0.12, 0.8) normalized, about (0.148, 0.989).
        if (directionDot <= 0.0f) {
            ball.velocity.negate();
        }
        moveDirection.setScaled(normal, normal.dot(ball.velocity));
        Vector2 correction = Vector2.obtain();
        correction.setDifference(moveDirection, ball.velocity);
        correction.scale(2.0f - dampening);
        moveDirection.setSum(ball.velocity, correction);
        moveDirection.normalize();
        // Keep the rebound from running almost parallel to the wall.
        if (moveDirection.dot(normal) < 0.05f) {
            correction.setScaled(normal, 0.3f);
            moveDirection.add(correction);
            moveDirection.normalize();
        }
        ball.velocity.setScaled(moveDirection, moveLength);
        correction.release();
        moveDirection.release();
    }

    /**
     * Frames a rectangle given in level coordinates: its corners go through this scene's
     * transform, the extents ease toward them, and the eye is placed opposite the gravity
     * direction at a distance grown from the larger of width and twice the height.
     */
    private void updateCamera(Renderer renderer, boolean reset, float deltaTime, float minX, float minY, float maxX, float maxY, Vector3 gravity)
    {
        Matrix transform = Matrix.obtain();
        transform.setIdentity();
        applyTransform(transform);
        Vector3 lowCorner = Vector3.obtain(minX, minY, 2.0f);
        Vector3 highCorner = Vector3.obtain(maxX, maxY, 2.0f);
        lowCorner.transform(transform);
        highCorner.transform(transform);
        float left = lowCorner.getX();
        float bottom = lowCorner.getY();
        float right = highCorner.getX();
        float top = highCorner.getY();
        float depth = highCorner.getZ();
        lowCorner.release();
        highCorner.release();
        transform.release();
        // Example: smoothing 2 and deltaTime 0.05 move each extent 10 percent of the way per call;
        // a reset jumps to the target at once.
        float blend = smoothing * deltaTime;
        if (blend > 1.0F) {
            blend = 1.0F;
        }
        if (reset) {
            blend = 1.0F;
        }
        float keep = 1.0F - blend;
        this.extents[0] = left * blend + this.extents[0] * keep;
        this.extents[1] = bottom * blend + this.extents[1] * keep;
        this.extents[2] = this.extents[2] * keep + right * blend;
        this.extents[3] = blend * top + keep * this.extents[3];
        float width = this.extents[2] - this.extents[0];
        float height = this.extents[3] - this.extents[1];
        float centerX = (this.extents[0] + this.extents[2]) / 2.0F;
        float centerY = (this.extents[1] + this.extents[3]) / 2.0F;
        // lowerCamera lowers the look-at point by 6 units, but not on a reset.
        Vector3 center = Vector3.obtain(centerX, this.lowerCamera && !reset ? (centerY - 6.0F) : centerY, depth);
        // The eye direction mixes the reversed gravity in x and y with a fixed z of 2 before
        // normalizing, so it is tilted toward the viewer; gravity's own z is ignored.
        Vector3 eye = Vector3.obtain(-gravity.getX(), -gravity.getY(), 2.0f);
        eye.normalize();
        float viewSize;
        // Example: width 100 and height 40 give viewSize 100, and at worldScale 1 the distance is
        // 100 * 1.02 + 50 = 152. Width 60 gives 80, then 131.6; nothing below 80 is used.
        if (!(width > 2.0F * height)) {
            viewSize = 2.0F * height;
        } else {
            viewSize = width;
        }
        viewSize = viewSize * (1.0F + this.worldScale * 0.02F) + 50.0F;
        eye.scale(viewSize < 80.0F ? 80.0F : viewSize);
        eye.add(center);
        float follow = pull * deltaTime;
        float followBlend;
        if (reset) {
            followBlend = 1.0F;
        } else if (follow > 1.0F) {
            followBlend = 1.0F;
        } else {
            followBlend = follow;
        }
        this.cameraEye.lerpTo(eye, followBlend);
        renderer.lookAt(this.cameraEye, center, Vector3.UP);
        eye.release();
        center.release();
    }

    /**
     * Advances every running, unpaused, typed trigger by deltaTime and applies its change, then
     * ends triggers that reached their duration and starts their next. preview skips the effects
     * that touch the device or the world scale.
     */
    private void updateTriggers(float deltaTime, boolean preview) {
        for (int j = 0; j < 128; j++) {
            Trigger trigger = triggers[j];
            if (trigger.type != 0 && trigger.running && !trigger.paused) {
                float previousTime = trigger.elapsed;
                trigger.elapsed += deltaTime;
                float step;
                // The last step is clipped so the trigger lands exactly on its duration. Example:
                // duration 2, elapsed 1.95, deltaTime 0.1 give step 0.05 and elapsed 2. A negative
                // duration never ends.
                if (trigger.duration > 0.0F && trigger.elapsed >= trigger.duration) {
                    step = trigger.duration - (trigger.elapsed - deltaTime);
                    trigger.elapsed = trigger.duration;
                } else {
                    step = deltaTime;
                }
                float change;
                if (trigger.eased) {
                    float time = trigger.elapsed;
                    float startSpeed = trigger.startSpeed;
                    float cruise = trigger.cruiseSpeed;
                    float endSpeed = trigger.endSpeed;
                    // An endless trigger has no end, so the ramp-down branch is never reached.
                    float end = trigger.duration < 0.0F ? Float.MAX_VALUE : trigger.duration;
                    float rampUp = trigger.rampUpTime;
                    float rampDown = trigger.rampDownTime;
                    float position;
                    // Inside the ramp-up, speed grows linearly from startSpeed to cruise. Example:
                    // rampUp 2 and cruise 2.5 give 0.625 at time 1 and 2.5 at time 2, matching
                    // rampUpDistance.
                    if (time < rampUp) {
                        position = startSpeed * time + time * (0.5F * time) * (cruise - startSpeed) / rampUp;
                    } else {
                        float rampUpDistance = (startSpeed + cruise) * 0.5F * rampUp;
                        float rampDownStart = end - rampDown;
                        position = !(time < rampDownStart) && rampDown != 0.0F
                                ? (time - rampDownStart) * (0.5F * (time - rampDownStart)) * (endSpeed - cruise) / rampDown
                                + (time - rampDownStart) * cruise
                                + (rampUpDistance + (rampDownStart - rampUp) * cruise)
                                : (time - rampUp) * cruise + rampUpDistance;
                    }
                    // progress holds the position reached so far, so change is only this step's
                    // share of the profile.
                    change = position - trigger.progress;
                } else {
                    change = step * trigger.rate;
                }
                trigger.progress += change;
                // Triggers that set elapsed to duration act once and end in the second loop of
                // this same call; type 4 has no case and only waits out its duration.
                switch (trigger.type) {
                    case 1:
                        setPhase(change + phase);
                        break;
                    case 2: {
                        Vector3 offset = Vector3.obtain();
                        offset.setScaledXY(trigger.direction, change);
                        blockGroups[trigger.target].translateXY(offset.getX(), offset.getY());
                        offset.release();
                        break;
                    }
                    case 3:
                        blockGroups[trigger.target].orbit(change);
                        break;
                    case 5:
                        this.gravityRotation = change + gravityRotation;
                        break;
                    case 6:
                        this.mirrorY = !mirrorY;
                        trigger.elapsed = trigger.duration;
                        break;
                    case 7:
                        this.game.hud.showMessage(gameTime, trigger.message);
                        trigger.elapsed = trigger.duration;
                        break;
                    case 8:
                        if (!preview) {
                            applyScale(change + worldScale);
                        }
                        break;
                    case 9:
                        // Only the lowest-index ball in play is followed; its x, clamped to
                        // [minValue, maxValue], becomes the group's x.
                        for (int i = 0; i < 16; i++) {
                            if (balls[i].inPlay) {
                                float x = balls[i].position.getX();
                                if (x < trigger.minValue) {
                                    x = trigger.minValue;
                                }
                                if (x > trigger.maxValue) {
                                    x = trigger.maxValue;
                                }
                                blockGroups[trigger.target].getPosition().setComponent(0, x);
                                break;
                            }
                        }
                        break;
                    case 10:
                        for (int i = 0; i < 16; i++) {
                            if (balls[i].inPlay) {
                                float y = balls[i].position.getY();
                                if (y < trigger.minValue) {
                                    y = trigger.minValue;
                                }
                                if (y > trigger.maxValue) {
                                    y = trigger.maxValue;
                                }
                                blockGroups[trigger.target].getPosition().setComponent(1, y);
                                break;
                            }
                        }
                        break;
                    case 11:
                        blockGroups[trigger.target].rotateZ(change);
                        break;
                    case 12:
                        if (this.game.vibrationEnabled && !preview) {
                            Haptics.vibrate(25);
                        }
                        trigger.elapsed = trigger.duration;
                        break;
                    case 13:
                        // Children are started here: a child at a higher index than this group
                        // advances in this same call, one at a lower index from the next call.
                        for (int i = 0; i < trigger.children.length; i++) {
                            startTrigger(trigger.children[i]);
                        }
                        trigger.elapsed = trigger.duration;
                        break;
                    case 14:
                        // Vibrates once per whole second while more than half a second remains.
                        if (FloatMath.floor(previousTime) == FloatMath.floor(trigger.elapsed) && previousTime != 0.0F
                                || !this.game.vibrationEnabled || preview
                                || !(Math.abs(trigger.duration - trigger.elapsed) > 0.5F)) {
                            break;
                        }
                        Haptics.vibrate(25);
                        break;
                    case 15:
                        blockGroups[trigger.target].growScale(change);
                        break;
                    case 16:
                        blockGroups[trigger.target].toggleCollidable();
                        trigger.elapsed = trigger.duration;
                        break;
                    case 17:
                        blockGroups[trigger.target].setSpin(trigger.rate);
                        trigger.elapsed = trigger.duration;
                        break;
                    case 18:
                        this.mirrorX = !mirrorX;
                        trigger.elapsed = trigger.duration;
                        break;
                    case 19:
                        // setPauseTrigger sets target to 0, so this pauses or resumes the chain
                        // starting at trigger 0.
                        markTriggerChain(trigger.target, trigger.pauseState, true);
                        trigger.elapsed = trigger.duration;
                        break;
                    default:
                        break;
                }
            }
        }
        // Resets each finished trigger and starts its next; triggers with a negative duration stay
        // running.
        for (int i = 0; i < 128; i++) {
            Trigger finished = triggers[i];
            if (finished.type != 0 && finished.running && !(finished.duration < 0.0F) && finished.duration == finished.elapsed) {
                finished.running = false;
                finished.progress = 0.0F;
                finished.elapsed = 0.0F;
                if (finished.next != -1) {
                    startTrigger(finished.next);
                }
            }
        }
    }

    // With circular bounds the polygon is an obstacle; otherwise it is the play area.
    private boolean isInsidePolygon(float x, float y) {
        // Counts edge crossings of a ray toward +x (even-odd rule). Example: square 0..10 and
        // point (5, 5): only the edge at x = 10 lies to the right, one crossing, so the point is
        // inside.
        boolean outsidePolygon = true;
        boolean result = false;
        int j = pointCount - 1;
        int i = 0;
        boolean inPolygon = false;
        while (i < pointCount) {
            if ((pointY[i] <= y && y < pointY[j] || pointY[j] <= y && y < pointY[i])
                    && x < (pointX[j] - pointX[i]) * (y - pointY[i]) / (pointY[j] - pointY[i]) + pointX[i])
            {
                inPolygon = !inPolygon;
            }
            j = i++;
        }
        if (circleBounds) {
            if (inPolygon) {
                outsidePolygon = false;
            }
            Vector2 point = Vector2.obtain(x, y);
            // Points on the circle itself still count as inside, since only a distance greater
            // than the radius excludes them.
            if (!(point.subtract(boundsCenter).length() > boundsRadius)) {
                result = outsidePolygon;
            }
            point.release();
        } else {
            result = inPolygon;
        }
        return result;
    }

    /**
     * Plays the count sound for shock tiers 1 to 5; other values stay silent.
     */
    protected static void playTierSound(int tier) {
        switch (tier) {
            case 1:
                SpaceOut.sounds.play(Assets.SOUND_COUNT_1);
                break;
            case 2:
                SpaceOut.sounds.play(Assets.SOUND_COUNT_2);
                break;
            case 3:
                SpaceOut.sounds.play(Assets.SOUND_COUNT_3);
                break;
            case 4:
                SpaceOut.sounds.play(Assets.SOUND_COUNT_4);
                break;
            case 5:
                SpaceOut.sounds.play(Assets.SOUND_COUNT_5);
                break;
            default:
                break;
        }
    }

    /**
     * Physics lengths and speeds are divided by the scale, while the camera follow rates are
     * multiplied by it. Example: scale 2 gives ballRadius 0.5, maxSpeed 30, minSpeed 10 and
     * gravityStrength 55, and doubles pull and smoothing.
     */
    private void applyScale(float scale) {
        this.worldScale = scale;
        this.balls[0].bodySprite.getChild(0).setUniformScale(1.0F / this.worldScale);
        this.balls[0].respawnSprite.getChild(0).setUniformScale(5.0F / this.worldScale);
        this.balls[0].checkpointSprite.getChild(0).setUniformScale(5.0F / this.worldScale);
        this.shieldTrail.setWorldScale(this.worldScale);
        this.sparks.setWorldScale(this.worldScale);
        this.ballRadius = 1.0F / this.worldScale;
        setUniformScale(this.worldScale);
        this.gravityStrength = 110.0F / this.worldScale;
        this.maxSpeed = 60.0F / this.worldScale;
        this.minSpeed = 20.0F / this.worldScale;
        this.pull = 3.0F * this.worldScale;
        this.smoothing = 2.0F * this.worldScale;
    }

    /**
     * Extra points for a combo: pointsStep for each hit after the first, times combo / 15 when
     * that is above 1, capped at 45 outside mode 0. Example: combo 10 at step 10 gives 90; combo
     * 700 in mode 1 gives 699 * 10 * 45 = 314550.
     */
    private int scoreForCombo(int combo) {
        int score;
        if (combo > 0) {
            score = (combo - 1) * pointsStep;
            int mult = combo / 15;
            if ((mode != 0) && (mult > 45))
                mult = 45;
            if (mult > 1)
                score *= mult;
        } else {
            score = 0;
        }
        return score;
    }

    /**
     * Walks the next chain from start, clearing paused, running and elapsed on each trigger and
     * progress on the starting one. Unlike markTriggerChain, it does not descend into group
     * children.
     */
    private void resetTriggerChain(int start)
    {
        int count = 0;
        int index = start;
        while (index >= 0)
        {
            Trigger trigger = this.triggers[index];
            this.triggers[index].paused = false;
            trigger.running = false;
            this.triggers[start].progress = 0.0F;
            trigger.elapsed = 0.0F;
            this.visitedTriggers[(count++)] = index;
            index = this.triggers[index].next;
            // Same cycle guard as markTriggerChain, through the shared visitedTriggers array.
            for (int k = 0; k < count; k++) {
                if (this.visitedTriggers[k] == index)
                    return;
            }
        }
    }

    /**
     * Trigger 0 then restarts every 750 ms of gameTime through updateTriggerRepeat.
     */
    public final void enableTriggerRepeat() {
        this.repeatTrigger = 0;
    }

    /**
     * The circle is centered on the origin; isInsidePolygon and the camera framing switch to it.
     */
    public final void setCircleBounds(float radius) {
        this.circleBounds = true;
        this.boundsCenter.set(0.0F, 0.0F);
        this.boundsRadius = radius;
    }

    public final void setStartPosition(float x, float y) {
        this.startPosition.set(x, y);
    }

    /**
     * bursts has two slots, and burstCount only grows until the scene is discarded.
     */
    public final void addBurst(float x, float y, float strength, int kind) {
        this.bursts[this.burstCount] = new Burst(this, x, y, strength, kind);
        addChildFirst(this.bursts[this.burstCount]);
        this.burstCount += 1;
    }

    /**
     * Builds the world saucer and a HUD copy at (-0.6, -0.6) with the captured flag inverted;
     * update and updateIdle drive them only once they exist.
     */
    public final void setupSaucer(float x, float y, int kind, float rotation) {
        this.vortex = new Saucer(kind, x, y, this.saucerCaptured, (byte) 0);
        this.vortex.setRotationZ(rotation);
        addChild(this.vortex);
        this.vortexRing = new Saucer(kind, -0.6F, -0.6F, !this.saucerCaptured);
        this.vortexRing.setUniformScale(0.2F);
        this.vortexRing.setSparkScale(0.05F);
        this.vortexRing.setAlpha(1.0F);
        this.hudRoot.addChild(this.vortexRing);
    }

    public final void setSpawnInterval(int interval)
    {
        this.blockSpawnInterval = interval;
    }

    public final void setTriggerEaseOut(int index, float rampDown)
    {
        // Endless triggers are left unchanged. The cruise speed is raised so the eased run still
        // covers rate * duration. Example: rate 1, duration 4, rampDown 2 give 4 / 3, about 1.33.
        if (!(this.triggers[index].duration < 0.0F)) {
            setupEasing(index, cruiseSpeed(this.triggers[index].rate * this.triggers[index].duration, this.triggers[index].duration, 0.0F, rampDown), 0.0F, rampDown);
        }
    }

    public final void setScaleTrigger(int index, float rate, float duration)
    {
        // A scale trigger has no next, so its chain ends with it; updateTriggers skips its effect
        // in preview.
        this.triggers[index].type = 8;
        this.triggers[index].duration = duration;
        this.triggers[index].rate = rate;
        this.triggers[index].next = -1;
    }

    public final void setPhaseTrigger(int index, float rate, float duration, int next)
    {
        this.triggers[index].type = 1;
        this.triggers[index].rate = rate;
        this.triggers[index].duration = duration;
        this.triggers[index].next = next;
    }

    public final void setDelayTrigger(int index, float duration, int next)
    {
        this.triggers[index].type = 4;
        this.triggers[index].duration = duration;
        this.triggers[index].next = next;
    }

    public final void setTriggerEaseIn(int index, float rampUp, boolean keepDistance)
    {
        // With keepDistance false or an endless trigger the cruise speed stays at rate, so the
        // ramp shortens the distance covered by half the ramp time times rate.
        if (!(this.triggers[index].duration < 0.0F) && keepDistance) {
            setupEasing(index, cruiseSpeed(this.triggers[index].rate * this.triggers[index].duration, this.triggers[index].duration, rampUp, 0.0F), rampUp, 0.0F);
        } else {
            setupEasing(index, this.triggers[index].rate, rampUp, 0.0F);
        }
    }

    public final void setVibrateTrigger(int index, int next)
    {
        this.triggers[index].type = 12;
        // A duration of 1 is only a placeholder for one-shot triggers: the first advance sets
        // elapsed to duration, so the trigger ends in that call.
        this.triggers[index].duration = 1.0F;
        this.triggers[index].next = next;
    }

    public final void setPulseTrigger(int index, int group, float rate, float duration)
    {
        this.triggers[index].type = 15;
        this.triggers[index].target = group;
        this.triggers[index].rate = rate;
        this.triggers[index].duration = duration;
        this.triggers[index].next = -1;
    }

    public final void setTurnTrigger(int index, int group, float rate, float duration, int next)
    {
        this.triggers[index].type = 11;
        this.triggers[index].target = group;
        this.triggers[index].rate = rate;
        this.triggers[index].duration = duration;
        this.triggers[index].next = next;
    }

    public final void setRotationTrigger(int index, int group, float angle, int next)
    {
        this.triggers[index].type = 17;
        this.triggers[index].target = group;
        // The angle is stored in rate and passed once to setSpin.
        this.triggers[index].rate = angle;
        this.triggers[index].duration = 1.0F;
        this.triggers[index].next = next;
    }

    public final void setToggleTrigger(int index, int group, int next)
    {
        this.triggers[index].type = 16;
        this.triggers[index].target = group;
        this.triggers[index].duration = 1.0F;
        this.triggers[index].next = next;
    }

    public final void setMoveTrigger(int index, int group, Vector2 direction, float duration, int next)
    {
        this.triggers[index].type = 2;
        this.triggers[index].target = group;
        // A move trigger runs with rate 1, so its change per step is the elapsed seconds and the
        // group moves direction times that.
        this.triggers[index].direction.setFrom(direction);
        this.triggers[index].rate = 1.0F;
        this.triggers[index].duration = duration;
        this.triggers[index].next = next;
    }

    public final void setWorldRanking(int rank, long worldHighScore) {
        // Rank -1 shows a dash; otherwise an English ordinal suffix is added. Example: 21 becomes
        // 21st, 112 becomes 112th, 13 becomes 13th.
        if (rank == -1) {
            TextBuffer.shared.clear().append("-");
        } else {
            TextBuffer.shared.clear().append(rank, true);
            if ((rank % 100 == 11) || (rank % 100 == 12) || (rank % 100 == 13))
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
        // Each label is set from the shared buffer before the buffer is cleared for the next
        // value, so this order must stay.
        this.worldRankText.setTextFrom(TextBuffer.shared);
        if (worldHighScore <= 0L)
            TextBuffer.shared.clear().append("-");
        else {
            TextBuffer.shared.clear().append(worldHighScore);
        }
        this.worldScoreText.setTextFrom(TextBuffer.shared);
    }

    public final void setMessageTrigger(int index, String message, int next)
    {
        this.triggers[index].type = 7;
        this.triggers[index].message = message;
        this.triggers[index].duration = 1.0F;
        this.triggers[index].next = next;
    }

    public final void setTriggerChainPaused(int index, boolean paused)
    {
        markTriggerChain(index, paused, true);
    }

    public final void setPauseTrigger(int index, boolean paused, int next) {
        this.triggers[index].type = 19;
        this.triggers[index].duration = 1.0F;
        this.triggers[index].target = 0;
        this.triggers[index].pauseState = paused;
        this.triggers[index].next = next;
    }

    public final void setGroupTrigger(int index, int[] children)
    {
        // A private copy of the indices, so later edits to the caller's array do not change the
        // group.
        int[] copy = new int[children.length];
        for (int i = 0; i < children.length; i++) {
            copy[i] = children[i];
        }
        this.triggers[index].type = 13;
        this.triggers[index].duration = 1.0F;
        this.triggers[index].children = copy;
        this.triggers[index].next = -1;
    }

    /**
     * The callback fires only when the value changes. The percentage depends on computeMaxScore, and
     * therefore on the mode and block totals set by start.
     */
    public final void setHighScore(long newHighScore) {
        float percent = getScorePercent(newHighScore);
        if (newHighScore != this.highScore) {
            this.game.onHighScore(this, newHighScore, percent);
        }
        this.highScore = newHighScore;
        // Relies on the constructor's child order of hudRoot.
        TextLabel highScoreText = (TextLabel) this.hudRoot.getChild(0);
        if (newHighScore > 0L) {
            TextBuffer.shared.clear().append(this.highScore);
        } else {
            TextBuffer.shared.clear().append("-");
        }
        highScoreText.setTextFrom(TextBuffer.shared);
        ((DangerMeter) this.hudRoot.getChild(1)).setValue(percent, false);
    }

    /**
     * The group's index is the order of addition, which is how triggers address it; there is room
     * for 20 groups.
     */
    public final void addBlockGroup(BlockGroup group) {
        addChild(group);
        this.blockGroups[(this.groupCount++)] = group;
    }

    /**
     * Meteor spawning on block destruction, used only in modes 1 and 2, and in mode 1 only while
     * the multiplier is below 16. Fewer than 20 active blocks stops spawning.
     */
    public final void onBlockDestroyed(BlockGroup group, int column, int row) {
        if ((this.mode == 0) || ((this.multiplier >= 16) && (this.mode == 1)))
            return;
        int count = 0;
        for (int i = 0; i < this.groupCount; i++) {
            count += this.blockGroups[i].activeCount;
        }
        if (count < 20) {
            return;
        }
        this.spawnCountdown -= 1;
        // Spawns for sure when the countdown reaches 0, otherwise with chance 1 / countdown.
        // Example: interval 20, first destruction after a reset has a 1 in 19 chance. start
        // replays this rule with the same draws.
        if ((this.spawnCountdown > 0) && (this.rng.nextInt(this.spawnCountdown) != 0)) {
            return;
        }
        this.spawnCountdown = this.blockSpawnInterval;
        // Block grid cells are 4.0 wide and 1.32 high in the group's space; the group's transform
        // takes the cell to level space.
        Vector2 location = Vector2.obtain(column * 4.0F, row * 1.32F);
        Matrix matrix = Matrix.obtain();
        matrix.setIdentity();
        group.applyTransform(matrix);
        location.transform(matrix);
        int powerup = this.rng.nextInt(2);
        if (this.mode == 2) {
            SpaceOut.sounds.play(Assets.SOUND_BONUS_SPAWN);
        } else {
            SpaceOut.sounds.play(Assets.SOUND_MULTIPLIER);
            // In mode 1 the multiplier rises at spawn time; mode 2 only plays a sound here.
            if (powerup == 0) {
                this.multiplier += 1;
            } else if (powerup == 1) {
                this.multiplier += 2;
            }
            if (this.multiplier > 16) {
                this.multiplier = 16;
            }
        }
        // Use a free meteor slot, or else the one with the least lifetime left.
        int slot = 0;
        float leastLifetime = 1000.0F;
        for (int i = 0; i < 20; i++) {
            if (meteors[i].lifetime == 0.0f) {
                slot = i;
                break;
            }
            if (meteors[i].lifetime < leastLifetime) {
                leastLifetime = meteors[i].lifetime;
                slot = i;
            }
        }
        meteors[slot].spawn(location, powerup, mode);
        matrix.release();
        location.release();
    }

    /**
     * Explodes a block: the blast hits every group within radius 10 of the block and throws any
     * ball within 20 units (400 squared) away at speed 100 with a one-second kick.
     */
    protected final void explodeBlock(Block block, BlockGroup group, Vector3 gravity) {
        Vector2 damageLocation = Vector2.obtain(block.column * 4.0F, block.row * 1.32F);
        Matrix matrix = Matrix.obtain();
        matrix.setIdentity();
        group.applyTransform(matrix);
        damageLocation.transform(matrix);
        matrix.release();
        SpaceOut.sounds.play(Assets.SOUND_EXPLOSION);
        this.sparks.emit(damageLocation.getX(), damageLocation.getY(), 40.0F, 150);
        for (int i = 0; i < groupCount; i++) {
            blockGroups[i].collideBall(damageLocation, gravity, 10.0F);
        }
        Vector2 delta = Vector2.obtain();
        for (int i = 0; i < 16; i++) {
            if (balls[i].inPlay) {
                delta.setDifference(balls[i].position, damageLocation);
                if (delta.lengthSquared() < 400.0F) {
                    delta.normalize();
                    delta.scale(100.0F);
                    balls[i].velocity.setFrom(delta);
                    balls[i].kickTime = 1.0F;
                }
            }
        }
        delta.release();
        damageLocation.release();
    }

    /**
     * After this, game and hudRoot are null, so the scene cannot be updated or drawn again.
     */
    public final void dispose(Renderer renderer)
    {
        release(renderer, true);
        this.hudRoot.release(renderer, true);
        for (int i = 0; i < 20; i++) {
            blockGroups[i] = null;
        }
        this.game = null;
        this.hudRoot = null;
    }

    /**
     * Prepares a new run: sets mode points, restarts trigger chains, scale and HUD, rebuilds the
     * blocks, computes the replay totals for the maximum score, optionally snaps the camera, and
     * resets every timer, meteor and ball. It needs at least one block group, since the seed comes
     * from group 0.
     */
    public final void start(Renderer renderer, int mode, boolean resetCamera, boolean resetBlocks, boolean lowerCamera)
    {
        this.mode = mode;
        if (this.mode == 0) {
            this.pointsPerBlock = 10;
            this.pointsStep = 5;
        } else if (this.mode == 1) {
            this.pointsPerBlock = 20;
            this.pointsStep = 10;
        } else if (this.mode == 2) {
            this.pointsPerBlock = 50;
            this.pointsStep = 25;
        }
        setPhase(this.initialPhase);
        // Every chain is reset before any auto-start, so an earlier auto-start is not undone by a
        // later reset; autoStart 2 starts a chain and then pauses all of it.
        for (int i = 0; i < 128; i++) {
            resetTriggerChain(i);
        }
        for (int i = 0; i < 128; i++) {
            if (triggers[i].autoStart != 0) {
                startTrigger(i);
                if (triggers[i].autoStart == 2) {
                    markTriggerChain(i, true, true);
                }
            }
        }
        this.lowerCamera = lowerCamera;
        // initialScale is the value given to setInitialScale; scale triggers change worldScale from
        // there during play.
        applyScale(initialScale);
        if (this.game.hud != null) {
            this.game.hud.resetDisplay();
        }
        // blockCount counts hits (totalHits) while remaining counts active blocks after the
        // rebuild.
        this.blockCount = 0;
        for (int i = 0; i < groupCount; i++) {
            blockGroups[i].rebuild(resetBlocks);
            blockCount += blockGroups[i].totalHits;
        }
        int remaining = 0;
        for (int i = 0; i < groupCount; i++) {
            remaining += blockGroups[i].activeCount;
        }
        this.rng.setSeed(blockGroups[0].getSeed() * this.mode);
        this.scoreMultiplier = 1;
        this.bonusScore = 0;
        if (this.mode != 0) {
            // Replays the meteor spawns with the same seed to find the best reachable score.
            int basePoints;
            if (this.mode == 1) {
                basePoints = 20;
            } else {
                basePoints = 50;
            }
            this.spawnCountdown = blockSpawnInterval;
            // Points are spread so each active block stands for its share of the hits. Example:
            // 120 hits over 100 blocks gives 1.2.
            float ratio = (float) this.blockCount / remaining;
            int points = basePoints;
            for (int g = 0; g < this.groupCount; g++) {
                int groupRemaining = blockGroups[g].activeCount;
                for (int n = 0; n < groupRemaining; n++) {
                    remaining--;
                    // Mirrors onBlockDestroyed: count the block, require 20 or more left, then
                    // decrement and draw with the same calls in the same order, so the seeded
                    // generator yields the same spawns as real play when blocks go one at a time.
                    if (remaining >= 20 && (--this.spawnCountdown <= 0 || this.rng.nextInt(this.spawnCountdown) == 0)) {
                        this.spawnCountdown = blockSpawnInterval;
                        int powerup = this.rng.nextInt(2);
                        if (this.mode == 2) {
                            // In mode 2 a spawn at the multiplier cap turns into 1000 or 2500
                            // bonus points instead.
                            if ((powerup == 0) && (this.scoreMultiplier >= 16)) {
                                this.bonusScore += 1000;
                            } else if (powerup == 0) {
                                this.scoreMultiplier += 1;
                            } else if ((powerup == 1) && (this.scoreMultiplier >= 16)) {
                                this.bonusScore += 2500;
                            } else if (powerup == 1) {
                                this.scoreMultiplier += 2;
                            }
                        } else if (powerup == 0) {
                            this.scoreMultiplier += 1;
                        } else if (powerup == 1) {
                            this.scoreMultiplier += 2;
                        }
                        if (scoreMultiplier > 16) {
                            scoreMultiplier = 16;
                        }
                        points = basePoints * this.scoreMultiplier;
                    }
                    // Each block adds its points at the current replayed multiplier, truncated to
                    // int after every addition.
                    this.bonusScore = (int) (this.bonusScore + points * ratio);
                }
            }
            this.spawnCountdown = this.blockSpawnInterval;
            // Reseeding after the replay makes the live game draw the same sequence.
            this.rng.setSeed(blockGroups[0].getSeed() * this.mode);
        }
        this.spawnCountdown = blockSpawnInterval;
        // The camera snaps to the whole arena with gravity straight down, using the polygon's box
        // or the circle's square.
        if (resetCamera) {
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            if (!circleBounds) {
                for (int i = 0; i < pointCount; i++) {
                    if (pointX[i] < minX) {
                        minX = pointX[i];
                    }
                    if (pointX[i] > maxX) {
                        maxX = pointX[i];
                    }
                    if (pointY[i] < minY) {
                        minY = pointY[i];
                    }
                    if (pointY[i] > maxY) {
                        maxY = pointY[i];
                    }
                }
            } else {
                minX = boundsCenter.getX() - boundsRadius;
                maxX = boundsCenter.getX() + boundsRadius;
                minY = boundsCenter.getY() - boundsRadius;
                maxY = boundsCenter.getY() + boundsRadius;
            }
            Vector3 cameraAxis = Vector3.obtain(0.0F, -1.0F, 0.0F);
            updateCamera(renderer, true, 0.0F, minX, minY, maxX, maxY, cameraAxis);
            cameraAxis.release();
        }
        this.score = 0L;
        this.pendingCombo = 0;
        this.scaledTime = 0.0F;
        this.fuel = this.maxFuel;
        this.lastRepeatTime = 0L;
        this.gravityRotation = this.startGravityRotation;
        this.mirrorY = this.startMirrorY;
        this.mirrorX = this.startMirrorX;
        this.powerupTypeIndex = 0;
        this.multiplier = 1;
        this.shockTimer = 0.0F;
        this.beam.setVisible(false);
        this.sparks.reset();
        if (this.vortex != null)
            this.vortex.reset();
        this.boostTimer = 0.0F;
        this.targetSpeed = 1.0F;
        this.currentSpeed = 1.0F;
        this.timeScale = 1.0F;
        this.targetTimeScale = 1.0F;
        this.timeScaleRate = 6.0F;
        // A stopped level from stop stays stopped in the next run.
        this.stopped = this.ended;
        setTailRatio(this.currentSpeed);
        rebuild();
        this.slowTimer = 0.0F;
        this.slowFactor = 1.0F;
        this.targetSlowFactor = 1.0F;
        renderer.getLight().setIntensity(1.0F);
        this.shieldTime = 0.0F;
        this.shieldTrail.setVisible(false);
        // The snow volume is the arena box padded by 50 on each side, from depth 5 to 40.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        if (this.circleBounds)
        {
            minX = this.boundsCenter.getX() - this.boundsRadius;
            maxX = this.boundsCenter.getX() + this.boundsRadius;
            minY = this.boundsCenter.getY() - this.boundsRadius;
            maxY = this.boundsRadius + this.boundsCenter.getY();
        } else {
            for (int i = 0; i < this.pointCount; i++) {
                if (this.pointX[i] < minX) {
                    minX = this.pointX[i];
                }
                if (this.pointX[i] > maxX) {
                    maxX = this.pointX[i];
                }
                if (this.pointY[i] < minY) {
                    minY = this.pointY[i];
                }
                if (this.pointY[i] > maxY) {
                    maxY = this.pointY[i];
                }
            }
        }
        Vector3 snowMin = Vector3.obtain(minX - 50.0F, minY - 50.0F, 5.0F);
        Vector3 snowMax = Vector3.obtain(50.0F + maxX, maxY + 50.0F, 40.0F);
        this.snow.setBounds(snowMin, snowMax);
        snowMin.release();
        snowMax.release();
        this.snow.reset();
        for (int k = 0; k < 20; k++) {
            meteors[k].setVisible(false);
            meteors[k].lifetime = 0.0f;
        }
        this.aliveCount = 0;
        for (int k = 0; k < 16; k++) {
            balls[k].bodySprite.setPositionXY(startPosition);
            balls[k].position.set(startPosition.getX(), startPosition.getY());
            balls[k].velocity.set(0.0F, 0.0F);
            // Every ball is placed at the start position with zero speed, but only slot 0 enters
            // play.
            if (k <= 0) {
                balls[k].inPlay = true;
                aliveCount += 1;
            } else {
                balls[k].inPlay = false;
            }
            balls[k].dead = false;
            balls[k].groupIndex = -1;
            balls[k].resetState();
        }
    }

    /**
     * Preview tick: advances triggers in preview mode, block groups and the HUD saucer with
     * gravity straight down, without ball physics, fuel or scoring. The step is capped at 100 ms;
     * gameTime follows time even when it did not advance.
     */
    public final void updateIdle(Renderer renderer, long time) {
        int delta = (int) (time - gameTime);
        gameTime = time;
        if (delta > 0) {
            int step = delta <= 100 ? delta : 100;
            renderer.getLight().setIntensity(1.0F);
            float deltaTime = step / 1000.0f;
            updateTriggers(deltaTime, true);
            Vector3 gravity = Vector3.obtain(0.0F, -1.0F, 0.0F);
            gravity.scale(gravityStrength);
            if (vortexRing != null) {
                vortexRing.update(gravity, deltaTime, null);
            }
            for (int i = 0; i < groupCount; i++) {
                blockGroups[i].updateBlocks(deltaTime, 1.0F, gravity);
            }
            gravity.release();
        }
    }

    public final void update(Renderer renderer, Vector3 view, long time, int delta) {
        // delta is the frame length in milliseconds; capping it at 100 keeps any frame at 0.1
        // seconds or less.
        this.gameTime = time;
        if (delta == 0) {
            return;
        }

        if (delta > 100) {
            delta = 100;
        }
        // Gravity comes from the view vector minus shipOffset, normalized, then rotated and
        // mirrored by the trigger-controlled flags.
        Vector3 gravityDir = Vector3.obtain(view);
        gravityDir.subtractXY(this.shipOffset).normalize();
        if (this.gravityRotation != 0.0F) {
            Matrix rotation = Matrix.obtain();
            rotation.setRotation(gravityRotation);
            gravityDir.transform(rotation);
            rotation.release();
        }
        if (this.mirrorY) {
            gravityDir.setComponent(1, -gravityDir.getY());
        }
        if (this.mirrorX) {
            gravityDir.setComponent(0, -gravityDir.getX());
        }

        float deltaTime = delta / 1000.0f;
        int state = getState();
        // While currentSpeed moves toward targetSpeed at 0.5 per second, the time scale heads for
        // 0.05; reaching the target sends it back to 1. Example: from 1 to 0 takes two seconds.
        float previousSpeed = currentSpeed;
        if (targetSpeed < currentSpeed) {
            stopped = false;
            targetTimeScale = 0.05f;
            currentSpeed -= 0.5f * deltaTime;
            if (currentSpeed < targetSpeed) {
                currentSpeed = targetSpeed;
                targetTimeScale = 1.0f;
            }
        } else if (targetSpeed > currentSpeed) {
            targetTimeScale = 0.05f;
            currentSpeed += 0.5f * deltaTime;
            if (currentSpeed > targetSpeed) {
                currentSpeed = targetSpeed;
                targetTimeScale = 1.0f;
                stopped = ended;
            }
        } else if (state == 1) {
            targetTimeScale = 1.0f;
        }
        // Time slows at timeScaleRate per second (6, or 0.25 after startSlowdown) and speeds up at
        // 1 per second.
        if (timeScale > targetTimeScale) {
            timeScale -= timeScaleRate * deltaTime;
            if (timeScale < targetTimeScale) {
                timeScale = targetTimeScale;
            }
        } else if (timeScale < targetTimeScale) {
            timeScale += 1.0f * deltaTime;
            if (timeScale > targetTimeScale) {
                timeScale = targetTimeScale;
            }
        }
        if (slowFactor > targetSlowFactor) {
            slowFactor -= deltaTime;
            if (slowFactor < targetSlowFactor) {
                slowFactor = targetSlowFactor;
            }
        } else if (slowFactor < targetSlowFactor) {
            slowFactor += deltaTime;
            if (slowFactor > targetSlowFactor) {
                slowFactor = targetSlowFactor;
            }
        }
        if (previousSpeed != currentSpeed) {
            setTailRatio(currentSpeed);
        }
        if (vortex != null) {
            // The product is stored back into timeScale, so the next frame eases from the reduced
            // value.
            timeScale *= vortex.getTimeScale();
        }
        float scaledDelta = deltaTime * timeScale;
        scaledTime += scaledDelta;
        snow.update(scaledDelta, cameraEye, gravityDir);
        // scaledTime modulo 8: the thruster flips through 180 degrees during the first unit of each
        // 8-unit cycle. Example: scaledTime 17.5 gives cycle 1.5 and pitch 0.
        float cycle = scaledTime - (float) Math.floor(scaledTime / 8.0F) * 8.0F;
        if (cycle <= 1.0F) {
            thruster.getChild(0).setPitch(cycle * 180.0F);
        } else {
            thruster.getChild(0).setPitch(0.0F);
        }
        // When the boost runs out, targetSpeed returns to 1 and the speed ramps back up.
        if (boostTimer > 0.0F) {
            boostTimer -= scaledDelta;
            if (boostTimer < 0.0F) {
                boostTimer = 0.0F;
                targetSpeed = 1.0F;
                SpaceOut.sounds.play(Assets.SOUND_SPEED);
            }
            game.hud.setBoostTime(boostTimer);
        }
        // When the shield ends, every ball slot returns to power 1.
        if (shieldTime > 0.0F) {
            shieldTrail.setVisible(true);
            shieldTime -= scaledDelta;
            if (shieldTime < 0.0F) {
                shieldTime = 0.0F;
                shieldTrail.setVisible(false);
                for (int i = 0; i < 16; i++) {
                    balls[i].power = 1;
                }
            }
            game.hud.setShieldTime(shieldTime);
        }
        // When the slow effect ends, slowFactor drops to 0.01 and then climbs to 1 at one unit per
        // second.
        if (slowTimer > 0.0F) {
            slowTimer -= scaledDelta;
            if (slowTimer < 0.0F) {
                slowTimer = 0.0F;
                targetSlowFactor = 1.0F;
                slowFactor = 0.01F;
                snow.setDensity(0.0F);
            }
            game.hud.setSlowTime(slowTimer);
        }

        // Light intensity runs from 0.5 when fully slowed to 1 at normal speed.
        renderer.getLight().setIntensity(0.5F * slowFactor + 0.5F);
        // Split the frame into up to 11 substeps so that no step exceeds 1 / stepLimit.
        int substeps = 1;
        float stepTime = scaledDelta;

        // Example: scaledDelta 0.1 and stepLimit 20 give 2 substeps of 0.05; long frames are
        // limited to 11 substeps, even if each is then longer than the limit.
        while ((stepTime > 1.0F / stepLimit) && (substeps <= 10)) {
            substeps += 1;
            stepTime = scaledDelta / substeps;
        }

        if (substeps > maxSubsteps) {
            maxSubsteps = substeps;
        }
        for (int i = 0; i < burstCount; i++) {
            bursts[i].update(scaledDelta);
        }

        Vector3 scaledGravity = Vector3.obtain();
        int allDead = 1;
        int lastDying = -1;
        scaledGravity.setScaled(gravityDir, gravityStrength);
        sparks.update(scaledGravity, scaledDelta, cameraEye);
        if (shockTimer > 0.0F) {
            beam.setVisible(true);
            // Example: shockTimer 3.25 gives tier 3, frame 3 and beam scale 1.5 + 0.75 = 2.25,
            // shown at 4.5. The frame is clamped to 0..4.
            int tier = (int) Math.floor(shockTimer);
            float beamScale = 1.5F + (1.0F - (shockTimer - tier));
            if (tier > 4) {
                tier = 4;
            }
            int frame = tier < 0 ? 0 : tier;
            beam.setFrame(frame);
            beam.setUniformScale(beamScale * 2.0F);
            float lastTier = FloatMath.floor(shockTimer);
            shockTimer -= scaledDelta;
            // The blast: fewer particles per ball the more balls there are (100 - 4 per ball, at
            // least 20), and every group is hit around each ball in play.
            if (shockTimer <= 0.0F) {
                shockTimer = 0.0F;
                beam.setVisible(false);
                SpaceOut.sounds.play(Assets.SOUND_EXPLOSION);
                int particles = 100 - aliveCount * 4;
                if (particles < 20) {
                    particles = 20;
                }
                float burst = 50.0F * (1.0F / worldScale);
                float impact = 18.0F * (1.0F / worldScale);
                for (int b = 0; b < 16; b++) {
                    if (balls[b].inPlay) {
                        sparks.emit(balls[b].position.getX(), balls[b].position.getY(), burst, particles);
                        for (int g = 0; g < groupCount; g++) {
                            blockGroups[g].collideBall(balls[b].position, scaledGravity, bigShock ? 2000.0F : impact);
                        }
                    }
                }
            } else if (lastTier != FloatMath.floor(shockTimer)) {
                playTierSound((int) lastTier);
            }
        }

        if (vortex != null) {
            vortex.update(scaledGravity, deltaTime, cameraEye);
        }

        // gravitySum collects each ball's burst-bent gravity over all substeps; once normalized it
        // drives the HUD gravity display and the beam orientation.
        Vector3 ballGravity = Vector3.obtain();
        Vector3 gravitySum = Vector3.obtain();
        gravitySum.set(0.0F, 0.0F, 0.0F);
        float minY = 0.0F;
        float maxX = 0.0F;
        float minX = 0.0F;
        float maxY = 0.0F;

        // Each substep rebuilds the framing bounds from scratch, so only the last substep's bounds
        // reach the camera.
        for (int step = 0; step < substeps; step++) {
            lastDying = -1;
            minX = Float.MAX_VALUE;
            maxX = -Float.MAX_VALUE;
            minY = Float.MAX_VALUE;
            maxY = -Float.MAX_VALUE;
            float longestFade = -Float.MAX_VALUE;
            allDead = 1;
            for (int b = 0; b < 16; b++) {
                if (!balls[b].inPlay) {
                    continue;
                }

                // Bursts bend the gravity direction per ball before it is scaled by
                // gravityStrength.
                ballGravity.copyFrom(gravityDir);
                for (int t = 0; t < burstCount; t++) {
                    bursts[t].applyForce(ballGravity, balls[b].position);
                }
                gravitySum.add(ballGravity);
                ballGravity.scale(gravityStrength);

                Actor ball = balls[b];
                ballStep:
                {
                    // A dead ball fades for 3 seconds. Without a checkpoint it then leaves play;
                    // with one it reappears there, and the respawn glow starts once less than a
                    // second of fade is left.
                    if (ball.dead) {
                        ball.fade -= stepTime;
                        if (ball.fade < 0.0F) {
                            if (!ball.hasCheckpoint) {
                                ball.inPlay = false;
                                ball.bodySprite.setVisible(false);
                                ball.checkpointSprite.setVisible(false);
                                ball.respawnSprite.setVisible(false);
                                aliveCount -= 1;
                                break ballStep;
                            }
                            ball.position.setFrom(ball.checkpoint);
                            ball.velocity.set(0.0F, 0.0F);
                            ball.hasCheckpoint = false;
                            ball.checkpointSprite.setVisible(false);
                            // A checkpoint outside the arena leaves the ball dead after the
                            // respawn.
                            ball.dead = !isInsidePolygon(ball.position.getX(), ball.position.getY());
                            ball.fade = 0.0F;
                        } else if ((ball.fade < 1.0F) && (ball.hasCheckpoint) && (ball.respawnTimer == 0.0F)) {
                            ball.respawnSprite.setPositionXY(ball.checkpoint);
                            ball.respawnSprite.setVisible(true);
                            ball.respawnTimer = 2.0F;
                            SpaceOut.sounds.play(Assets.SOUND_RESPAWN);
                        }
                    }
                    // respawnTimer counts down from 2; the pulse rises to 1 at the midpoint and
                    // falls back to 0. Example: timer 1.5 gives alpha 0.5 and size 7.5.
                    if (ball.respawnTimer > 0.0F) {
                        ball.respawnSprite.setRotationZ(90.0F * ball.respawnTimer);
                        float pulse = ball.respawnTimer;
                        if (pulse > 1.0F) {
                            pulse = 2.0F - pulse;
                        }
                        ball.respawnSprite.setAlpha(pulse);
                        float size = pulse * 5.0F + 5.0F;
                        ball.respawnSprite.setScale(size, size);
                        ball.respawnTimer -= stepTime;
                        if (ball.respawnTimer <= 0.0F) {
                            ball.respawnTimer = 0.0F;
                            ball.respawnSprite.setVisible(false);
                        }
                    }
                    // kickTime is the time left of a kick; while it is positive, bounceBall skips
                    // the speed cap and the head-on boost.
                    if (ball.kickTime > 0.0F) {
                        ball.kickTime -= stepTime;
                        if (ball.kickTime <= 0.0F) {
                            ball.kickTime = 0.0F;
                        }
                    }
                    // Carry a ball that rests on a moving block group along with it.
                    if (ball.groupIndex >= 0) {
                        Matrix groupTransform = Matrix.obtain();
                        Vector2 anchor = Vector2.obtain();
                        Vector2 shift = Vector2.obtain();
                        groupTransform.setIdentity();
                        blockGroups[ball.groupIndex].applyTransform(groupTransform);
                        anchor.setTransformed(groupTransform, ball.contactPoint);
                        shift.setDifference(anchor, ball.position);
                        ball.position.setFrom(anchor);
                        // The group's motion is added to the velocity only when it carries the
                        // ball forward, with a dot product above 0.05.
                        if (shift.dot(ball.velocity) > 0.05F) {
                            shift.scale(1.0F / stepTime);
                            ball.velocity.add(shift);
                        }
                        shift.release();
                        anchor.release();
                        groupTransform.release();
                        ball.groupIndex = -1;
                    }
                    // Example: friction 0.5 and a 0.05 substep remove 2.5 percent of the velocity.
                    float damping = friction * stepTime;
                    if (damping > 1.0F) {
                        damping = 1.0F;
                    }
                    ball.velocity.scale(1.0F - damping);
                    int hitEdge = -1;
                    float hitTime = Float.MAX_VALUE;
                    float hitPosition = 0.0F;
                    Vector2 hitNormal = Vector2.obtain();
                    Vector2 temp = Vector2.obtain();
                    // nextPosition is the free-flight prediction p + v t + g t^2 / 2, which the
                    // edge sweep and block traces test against.
                    temp.setScaled(ball.velocity, stepTime);
                    Vector2 nextPosition = Vector2.obtain();
                    nextPosition.setSum(ball.position, temp);
                    temp.setScaledXY(ballGravity, 0.5F * stepTime * stepTime);
                    nextPosition.add(temp);
                    Vector2 edgeStart = Vector2.obtain();
                    Vector2 edgeNormal = Vector2.obtain();
                    // Edge v runs from point v - 1 to point v, with edge 0 closing the loop from
                    // the last point. Its normal is the edge direction turned left. Example: (0,
                    // 0) to (10, 0) gives normal (0, 1).
                    for (int v = 0; v < pointCount; v++) {
                        int prev = v - 1;
                        if (v == 0) {
                            prev = pointCount - 1;
                        }
                        float x0 = pointX[prev];
                        float y0 = pointY[prev];
                        float x1 = pointX[v];
                        float y1 = pointY[v];
                        float length = segmentLengths[v];
                        float nx = -(y1 - y0) / length;
                        float ny = (x1 - x0) / length;
                        edgeStart.set(x0, y0);
                        edgeNormal.set(nx, ny);
                        float edgeOffset = -edgeNormal.dot(edgeStart);
                        // d0 and d1 are the signed distances of the current and predicted centres
                        // from the edge line.
                        float d0 = edgeNormal.dot(ball.position) + edgeOffset;
                        float d1 = edgeNormal.dot(nextPosition) + edgeOffset;
                        boolean crossing = false;
                        float fraction = 0.0F;
                        // A ball already within one radius of the line gets fraction -1, so this
                        // contact wins over any swept hit.
                        if (d0 <= ballRadius && d0 >= -ballRadius) {
                            crossing = true;
                            fraction = -1.0F;
                        }
                        boolean fromFront;
                        // Swept hit where the distance reaches one radius. Example: d0 3, d1 -1,
                        // radius 1 give (3 - 1) / 4 = 0.5 of the substep.
                        if (d0 > ballRadius && d1 < ballRadius) {
                            fraction = (d0 - ballRadius) / (d0 - d1);
                            fromFront = true;
                            crossing = true;
                        } else if (d0 < -ballRadius && d1 > -ballRadius) {
                            fraction = (ballRadius + d0) / (d0 - d1);
                            fromFront = false;
                            crossing = true;
                        } else {
                            fromFront = true;
                        }
                        if (crossing && fraction < hitTime) {
                            // along is where the contact point projects onto the edge, 0 at its
                            // start and 1 at its end, found by intersecting the edge with a line
                            // through the point along the normal. The radius adds a margin at both
                            // ends, except for an overlap.
                            temp.setLerp(ball.position, nextPosition, fraction);
                            float px = temp.getX();
                            float py = temp.getY();
                            float qx = px - nx;
                            float qy = py - ny;
                            float denominator = (y1 - y0) * (qx - px) - (x1 - x0) * (qy - py);
                            if (denominator != 0.0F) {
                                float along = ((py - y0) * (qx - px) - (px - x0) * (qy - py)) / denominator;
                                float margin = ballRadius / length;
                                if (fraction < 0.0F) {
                                    margin = 0.0F;
                                }
                                // Live balls react only to crossings from the normal's side, dead
                                // balls only from the other side, where the normal is flipped; the
                                // earliest qualifying hit is kept.
                                if (along >= -margin && along <= margin + 1.0F && (!ball.dead && fromFront || ball.dead && !fromFront)) {
                                    hitNormal.setFrom(edgeNormal);
                                    if (!fromFront) {
                                        hitNormal.negate();
                                    }
                                    hitPosition = along;
                                    hitTime = fraction;
                                    hitEdge = v;
                                }
                            }
                        }
                    }

                    boolean passThrough;
                    if (hitEdge != -1) {
                        boolean solid;
                        // Walk the edge's segments from segmentStart, wrapping at
                        // pieceCount. The first starts at -margin and the last ends at 1 +
                        // margin; a hit beyond them all counts as solid.
                        if (!collapsed) {
                            float margin = ballRadius / segmentLengths[hitEdge];
                            float pieceStart = -margin;
                            int piece = this.segmentStart[hitEdge];
                            int s = 0;
                            while (true) {
                                if (s > segmentPieces[hitEdge]) {
                                    solid = true;
                                    break;
                                }
                                float pieceEnd = s == segmentPieces[hitEdge] ? 1.0F + margin : fractions[piece];
                                if (hitPosition >= pieceStart && hitPosition <= pieceEnd) {
                                    solid = fixedFlags[piece];
                                    break;
                                }
                                piece++;
                                if (piece >= pieceCount) {
                                    piece -= pieceCount;
                                }
                                s++;
                            }
                        } else {
                            // A collapsed wall counts as solid for every edge unless the level is
                            // stopped.
                            solid = !this.stopped;
                        }
                        if (solid) {
                            // wallHitsLeft is reset to the number of balls in play on each block
                            // hit, so the combo survives that many wall hits. Example: with 3
                            // balls the third wall hit after a block hit banks it.
                            if (--wallHitsLeft <= 0) {
                                flushCombo();
                            }
                            // For an overlap the ball is first put on the edge, one radius plus
                            // 0.01 off it along the hit normal, then bounced with fraction 0.
                            if (hitTime < 0.0F) {
                                int prev = hitEdge - 1;
                                if (hitEdge == 0) {
                                    prev = pointCount - 1;
                                }
                                float x0 = pointX[prev];
                                float y0 = pointY[prev];
                                float x1 = pointX[hitEdge];
                                float y1 = pointY[hitEdge];
                                temp.setScaled(hitNormal, ballRadius + 0.01F);
                                ball.position.set(x0 + (x1 - x0) * hitPosition, y0 + hitPosition * (y1 - y0)).add(temp);
                                hitTime = 0.0F;
                            }
                            bounceBall(ball, hitTime, nextPosition, hitNormal);
                            passThrough = false;
                        } else {
                            passThrough = true;
                        }
                    } else {
                        passThrough = true;
                    }

                    // With no solid wall in the way, block groups are traced in index order and
                    // the first one hit handles the ball.
                    if (passThrough) {
                        ball.groupIndex = -1;
                        int g = 0;
                        while (g < groupCount) {
                            float blockHit = blockGroups[g].traceCollision(ball, nextPosition, ballRadius, hitNormal);
                            if (!(blockHit >= 0.0F)) {
                                g++;
                                continue;
                            }
                            wallHitsLeft = aliveCount;
                            // Only power 0 bounces the ball and attaches it to the group.
                            // Otherwise the ball stops at the hit point with its velocity
                            // unchanged.
                            if (ball.power == 0) {
                                bounceBall(ball, blockHit, nextPosition, hitNormal);
                                if (shieldTime > 0.0f) {
                                    ball.power = 5;
                                } else {
                                    ball.power = 1;
                                }
                                Matrix groupTransform = Matrix.obtain();
                                groupTransform.setIdentity();
                                ball.groupIndex = g;
                                blockGroups[g].applyTransform(groupTransform);
                                ball.position.setTransformed(groupTransform, ball.contactPoint);
                                groupTransform.release();
                            } else {
                                ball.position.lerpTo(nextPosition, blockHit);
                            }
                            passThrough = false;
                            break;
                        }
                        // Nothing was hit: integrate position with the half-acceleration term and
                        // then velocity with the full gravity step.
                        if (passThrough) {
                            temp.setScaled(ball.velocity, stepTime);
                            ball.position.add(temp);
                            temp.setScaledXY(ballGravity, 0.5F * stepTime * stepTime);
                            ball.position.add(temp);
                            temp.setScaledXY(ballGravity, stepTime);
                            ball.velocity.add(temp);
                        }
                    }
                    // Leaving the arena starts a 3-second fade and, while playing, a 100 ms
                    // vibration; coming back inside revives a dead ball at once.
                    if (isInsidePolygon(ball.position.getX(), ball.position.getY())) {
                        if (ball.dead) {
                            ball.dead = false;
                            ball.respawnSprite.setVisible(false);
                            ball.respawnTimer = 0.0F;
                        }
                    } else if (!ball.dead) {
                        ball.fade = 3.0F;
                        ball.dead = true;
                        if ((state == 1) && (game.vibrationEnabled)) {
                            renderer.vibrate(100);
                        }
                    }

                    temp.release();
                    nextPosition.release();
                    edgeStart.release();
                    edgeNormal.release();
                    hitNormal.release();
                }
                balls[b].bodySprite.setPosition(balls[b].position.getX(), balls[b].position.getY(), 2.0F);
                // Saucer proximity is checked only while the level is in play.
                if ((vortex != null) && (state == 1)) {
                    vortex.checkProximity(balls[b].position, game.hud, this);
                }
                // Live balls widen the framing bounds by their positions, dead balls by their
                // checkpoints; lastDying is the dead ball with the most fade left.
                if (!balls[b].dead) {
                    allDead = 0;
                    if (balls[b].position.getX() < minX) {
                        minX = balls[b].position.getX();
                    }
                    if (balls[b].position.getX() > maxX) {
                        maxX = balls[b].position.getX();
                    }
                    if (balls[b].position.getY() < minY) {
                        minY = balls[b].position.getY();
                    }
                    if (balls[b].position.getY() > maxY) {
                        maxY = balls[b].position.getY();
                    }
                } else {
                    if (balls[b].hasCheckpoint) {
                        allDead = 0;
                        if (balls[b].checkpoint.getX() < minX) {
                            minX = balls[b].checkpoint.getX();
                        }
                        if (balls[b].checkpoint.getX() > maxX) {
                            maxX = balls[b].checkpoint.getX();
                        }
                        if (balls[b].checkpoint.getY() < minY) {
                            minY = balls[b].checkpoint.getY();
                        }
                        if (balls[b].checkpoint.getY() > maxY) {
                            maxY = balls[b].checkpoint.getY();
                        }
                    }
                    if (balls[b].fade > longestFade) {
                        longestFade = balls[b].fade;
                        lastDying = b;
                    }
                }
            }
            // Triggers run on substep time scaled by slowFactor, so a full slow freezes level
            // motion.
            updateTriggers(slowFactor * stepTime, false);
        }
        gravitySum.normalize();
        game.hud.setGravity(gravitySum);
        beam.setOrientation(gravitySum, Vector3.FORWARD);
        if (state == 1) {
            // Fuel drains at one unit per second of scaled time times slowFactor, only while
            // playing, and stops at zero.
            fuel -= slowFactor * scaledDelta;
            if (fuel < 0.0f) {
                fuel = 0.0f;
            }
            game.hud.setFuel(fuel);
        }
        if (shieldTime > 0.0F) {
            shieldTrail.recordPositions(this.gameTime, balls);
        }
        // During a speed change or after a clear, the framing grows to cover the whole arena as
        // well as the balls.
        if ((targetSpeed != currentSpeed) || (state == 3)) {
            if (!circleBounds) {
                for (int v = 0; v < pointCount; v++) {
                    if (pointX[v] < minX) {
                        minX = pointX[v];
                    }
                    if (pointX[v] > maxX) {
                        maxX = pointX[v];
                    }
                    if (pointY[v] < minY) {
                        minY = pointY[v];
                    }
                    if (pointY[v] > maxY) {
                        maxY = pointY[v];
                    }
                }
            } else {
                minX = boundsCenter.getX() - boundsRadius;
                maxX = boundsCenter.getX() + boundsRadius;
                minY = boundsCenter.getY() - boundsRadius;
                maxY = boundsRadius + boundsCenter.getY();
            }
        }
        // With every ball dead and the level not cleared, the camera closes in on the ball with
        // the most fade left.
        if ((allDead != 0) && (lastDying != -1) && (state != 3)) {
            maxX = balls[lastDying].position.getX();
            maxY = balls[lastDying].position.getY();
            minX = maxX;
            minY = maxY;
        }
        // A pulling saucer overrides all framing with a square of 33.5 units around it.
        if ((vortex != null) && (vortex.isPulling())) {
            minX = vortex.getPosition().getX() - 16.75F;
            maxX = vortex.getPosition().getX() + 16.75F;
            minY = vortex.getPosition().getY() - 16.75F;
            maxY = vortex.getPosition().getY() + 16.75F;
        }
        // No framing update once no ball is in play, so the camera keeps its last view.
        if (aliveCount > 0)
            updateCamera(renderer, false, deltaTime, minX, minY, maxX, maxY, gravityDir);
        for (int g = 0; g < groupCount; g++) {
            blockGroups[g].updateBlocks(scaledDelta, slowFactor, scaledGravity);
        }
        // Meteors are pulled against the summed gravity plus the ship offset, at 5 / worldScale.
        Vector3 meteorPull = Vector3.obtain(gravitySum).addXY(shipOffset);
        meteorPull.scale(-5.0F / worldScale);
        Vector3 pullDirection = Vector3.obtain(gravitySum).addXY(shipOffset).normalize();
        Vector2 meteorOffset = Vector2.obtain();
        Vector2 closestOffset = Vector2.obtain();
        for (int m = 0; m < 20; m++) {
            // When the meteor's update returns true or the level is not in play, collection and
            // steering are skipped for that meteor.
            if (meteors[m].update(view, pullDirection, meteorPull, stepTime, worldScale, multiplier >= 16) || state != 1) {
                continue;
            }
            float nearest = Float.MAX_VALUE;
            for (int b = 0; b < 16; b++) {
                if (balls[b].inPlay) {
                    meteorOffset.setDifference(balls[b].position, meteors[m].getPosition());
                    float meteorDistance = meteorOffset.length();
                    if (meteorDistance < nearest) {
                        closestOffset.setFrom(meteorOffset);
                        nearest = meteorDistance;
                    }
                    // A ball within 4 / worldScale collects the meteor: kinds 0 and 1 raise the
                    // multiplier by 1 or 2, kinds 2 and 3 add 1000 or 2500 points.
                    if (meteorDistance < 4.0F / worldScale) {
                        int kind = meteors[m].getKind();
                        switch (kind) {
                            case 0:
                                multiplier += 1;
                                SpaceOut.sounds.play(Assets.SOUND_MULTIPLIER);
                                break;
                            case 1:
                                multiplier += 2;
                                SpaceOut.sounds.play(Assets.SOUND_MULTIPLIER);
                                break;
                            case 2:
                                score += 1000L;
                                SpaceOut.sounds.play(Assets.SOUND_BONUS_POINTS);
                                break;
                            case 3:
                                score += 2500L;
                                SpaceOut.sounds.play(Assets.SOUND_BONUS_POINTS);
                                break;
                            default:
                                break;
                        }
                        if (multiplier > 16) {
                            multiplier = 16;
                        }
                        meteors[m].collect(pullDirection);
                    }
                }
            }
            // Each meteor is steered by the offset to the nearest ball in play.
            meteors[m].steer(closestOffset, stepTime);
        }
        pullDirection.release();
        closestOffset.release();
        meteorOffset.release();
        meteorPull.release();
        gravitySum.release();
        ballGravity.release();
        gravityDir.release();
        scaledGravity.release();

        int comboPoints = 0;
        int comboMultiplier = 1;
        // HUD preview of the pending combo before the multiplier. Unlike scoreForCombo, it passes
        // combo / 15 even when that is 0 or 1. Example: 31 hits show 30 * pointsStep and 2.
        if (pendingCombo > 1) {
            // pointsStep counts every hit after the first, as in scoreForCombo.
            int bonusHits = pendingCombo - 1;
            comboPoints = pointsStep * bonusHits;
            comboMultiplier = pendingCombo / 15;
        }
        int shownMultiplier = mode != 0 && comboMultiplier > 45 ? 45 : comboMultiplier;
        game.hud.setScore(score, comboPoints, shownMultiplier);
        game.hud.setMultiplier(multiplier);
    }

    public final void setShipOffset(Vector2 offset)
    {
        this.shipOffset.setFrom(offset);
    }

    /**
     * Applies a powerup by type: 1 splits balls, 2 starts a 15-second speed change toward 0, 3 and
     * 16 start a shock, 4 sets checkpoints, 5 adds 10 shield seconds, 6 doubles the multiplier and
     * 7 adds 15 seconds of slow; other values do nothing.
     */
    public final void applyPowerup(Vector3 gravity, int powerupType) {
        switch (powerupType) {
            case 1:
                if (aliveCount != 16) {
                    // The split pushes the copies one way and the sources the other, perpendicular
                    // to gravity at 5 / worldScale.
                    Vector2 splitOffset = Vector2.obtain(gravity.getY(), -gravity.getX());
                    splitOffset.normalize();
                    splitOffset.scale(5.0F / worldScale);
                    int count = 0;
                    for (int j = 0; j < 16; j++) {
                        if (balls[j].inPlay) {
                            // splitSources snapshots the balls in play, so copies made in this
                            // call are not split again.
                            splitSources[(count++)] = j;
                        }
                    }

                    split:
                    {
                        // Each source fills the first free slot with one copy, so the ball count
                        // doubles until the pool is full. Example: 10 balls in play give 6 copies,
                        // from the first six sources.
                        for (int k = 0; k < count; k++) {
                            for (int j = 0; j < 16; j++) {
                                if (balls[j].inPlay)
                                    continue;
                                Actor source = balls[splitSources[k]];
                                // The copy starts at the source's last drawn sprite position, not
                                // at source.position.
                                balls[j].bodySprite.setPosition(source.bodySprite.getPosition());
                                balls[j].position.setFrom(source.bodySprite.getPosition());
                                balls[j].velocity.setFrom(source.velocity);
                                balls[j].velocity.add(splitOffset);
                                source.velocity.subtract(splitOffset);
                                balls[j].inPlay = true;
                                balls[j].dead = source.dead;
                                balls[j].bodySprite.setVisible(true);
                                balls[j].groupIndex = source.groupIndex;
                                balls[j].contactPoint.setFrom(source.contactPoint);
                                balls[j].resetState();
                                aliveCount += 1;
                                if (aliveCount == 16) {
                                    splitOffset.release();
                                    break split;
                                }
                                break;
                            }
                        }
                        splitOffset.release();
                    }
                }
                SpaceOut.sounds.play(Assets.SOUND_SPLIT);
                break;
            case 2:
                targetSpeed = 0.0F;
                boostTimer += 15.0F;
                SpaceOut.sounds.play(Assets.SOUND_SPEED);
                break;
            case 3:
                shockTimer = 5.0F;
                // The first tier sound (5) plays at once; the big shock of type 16 starts without
                // one.
                playTierSound((int) shockTimer);
                bigShock = false;
                break;
            case 4:
                for (int k = 0; k < 16; k++) {
                    if ((balls[k].inPlay) && (!balls[k].dead)) {
                        // Only live balls in play get a checkpoint, at their current position; any
                        // pending respawn glow is cancelled.
                        balls[k].hasCheckpoint = true;
                        balls[k].respawnTimer = 0.0F;
                        balls[k].checkpoint.setFrom(balls[k].position);
                        balls[k].checkpointSprite.setPositionXY(balls[k].checkpoint);
                        balls[k].checkpointSprite.setVisible(true);
                        balls[k].respawnSprite.setVisible(false);
                    }
                }
                SpaceOut.sounds.play(Assets.SOUND_CHECKPOINT);
                break;
            case 5:
                shieldTime += 10.0F;
                for (int k = 0; k < 16; k++) {
                    if (balls[k].inPlay) {
                        balls[k].power = 5;
                    }
                }
                shieldTrail.clear();
                SpaceOut.sounds.play(Assets.SOUND_SHIELD_ON);
                SpaceOut.sounds.play(Assets.SOUND_SHIELD_HIT);
                break;
            case 6:
                if (multiplier < 16) {
                    multiplier *= 2;
                    SpaceOut.sounds.play(Assets.SOUND_MULTIPLIER);
                }
                break;
            case 7:
                targetSlowFactor = 0.0F;
                slowTimer += 15.0F;
                SpaceOut.sounds.play(Assets.SOUND_SLOW);
                snow.setDensity(1.0F);
                break;
            case 16:
                shockTimer = 2.0F;
                bigShock = true;
                break;
            default:
                break;
        }
    }

    public final void setSaucerCaptured(boolean captured)
    {
        if (this.vortex != null) {
            if (this.saucerCaptured != captured) {
                this.game.onSaucerCaptured(this, captured);
            }
            this.saucerCaptured = captured;
            this.vortex.setCaptured(captured);
            this.vortexRing.setCaptured(!captured);
            if (captured)
                this.vortexRing.setSparkTime(5.0F);
        }
    }

    /**
     * A computeMaxScore of zero gives an infinite or NaN result.
     */
    public final float getScorePercent(long value) {
        return (float) value / computeMaxScore() * 100.0F;
    }

    public final void updateTriggerRepeat() {
        // Restarts the repeat trigger at most once per 750 ms of gameTime; update does not call
        // this itself.
        if ((this.repeatTrigger != -1) && (this.gameTime > this.lastRepeatTime + 750L)) {
            startTrigger(repeatTrigger);
            this.lastRepeatTime = this.gameTime;
        }
    }

    public final void setInitialPhase(float phase)
    {
        this.initialPhase = phase;
        setPhase(this.initialPhase);
    }

    /**
     * Points are paid per block at once at the current multiplier, while the blocks also build up
     * the combo. Example: 3 blocks in mode 1 at multiplier 4 add 240.
     */
    public final void addBlockScore(int blocks) {
        this.score += this.pointsPerBlock * blocks * this.multiplier;
        if (blocks > 0)
            this.pendingCombo += blocks;
    }

    public final void setTriggerEaseInOut(int index, float rampUp, float rampDown)
    {
        // An endless trigger falls back to an ease-in at its rate. Otherwise the cruise keeps rate
        // * duration. Example: rate 1, duration 6, ramps 2 and 2 give 6 / 4 = 1.5.
        if (this.triggers[index].duration < 0.0F) {
            setTriggerEaseIn(index, rampUp, true);
        } else {
            setupEasing(index, cruiseSpeed(this.triggers[index].rate * this.triggers[index].duration, this.triggers[index].duration, rampUp, rampDown), rampUp, rampDown);
        }
    }

    public final void setGravityRotationTrigger(int index, float rate, float duration, int next)
    {
        this.triggers[index].type = 5;
        this.triggers[index].duration = duration;
        this.triggers[index].rate = rate;
        this.triggers[index].next = next;
    }

    public final void setMirrorTrigger(int index, int next)
    {
        this.triggers[index].type = 6;
        this.triggers[index].duration = 1.0F;
        this.triggers[index].next = next;
    }

    public final void setOrbitTrigger(int index, int group, float rate, float duration, int next)
    {
        this.triggers[index].type = 3;
        this.triggers[index].target = group;
        this.triggers[index].rate = rate;
        this.triggers[index].duration = duration;
        this.triggers[index].next = next;
    }

    public final void setCountdownTrigger(int index, int seconds, int next)
    {
        this.triggers[index].type = 14;
        // The countdown runs for the given number of whole seconds and pulses through the type 14
        // case of updateTriggers.
        this.triggers[index].duration = seconds;
        this.triggers[index].next = next;
    }

    public final long getTime() {
        return this.gameTime;
    }

    public final void setStepLimit(float limit) {
        this.stepLimit = limit;
    }

    /**
     * The chain from index is reset first, so a restart begins from elapsed 0 and no trigger in
     * that chain stays running.
     */
    public final void startTrigger(int index) {
        resetTriggerChain(index);
        this.triggers[index].running = true;
    }

    public final void setFollowTrigger(int index, int group, float minValue, float maxValue, int next)
    {
        this.triggers[index].type = 9;
        // A follow trigger tracks for 10 seconds before its next starts.
        this.triggers[index].duration = 10.0F;
        this.triggers[index].target = group;
        this.triggers[index].next = next;
        this.triggers[index].minValue = minValue;
        this.triggers[index].maxValue = maxValue;
    }

    public final String getLevelLabel() {
        return this.levelLabel;
    }

    public final void setInitialScale(float scale)
    {
        this.initialScale = scale;
    }

    public final void setTriggerAutoStart(int index) {
        this.triggers[index].autoStart = 1;
    }

    public final SceneNode getHudRoot()
    {
        return this.hudRoot;
    }

    public final void setDifficulty(float difficulty)
    {
        this.difficulty = difficulty;
    }

    public final void toggleLinkedBlocks(int linkId) {
        for (int i = 0; i < this.groupCount; i++)
            this.blockGroups[i].toggleLinkedBlocks(linkId);
    }

    public final int getLevelNumber()
    {
        return this.levelNumber;
    }

    public final void toggleTimedBlocks(int linkId)
    {
        for (int i = 0; i < this.groupCount; i++)
            this.blockGroups[i].toggleTimedBlocks(linkId);
    }

    public final long getScore() {
        return this.score;
    }

    /**
     * There is room for eight types, one of them filled by the constructor.
     */
    public final void addPowerupType(int type)
    {
        this.powerupTypes[(this.powerupTypeCount++)] = type;
    }

    public final float getFuel() {
        return this.fuel;
    }

    public final long getHighScore() {
        return this.highScore;
    }

    public final void startSlowdown() {
        // update resets the target to 1 while the level is in play and the speed is steady, so
        // this slowdown holds only once play has ended. Example: from 1 it takes 4 seconds to
        // reach 0.
        this.targetTimeScale = 0.0F;
        this.timeScaleRate = 0.25F;
    }

    @Override
    public final void stop() {
        // ended outlives start, which copies it into stopped, so later runs begin stopped too.
        this.ended = true;
        this.stopped = true;
    }

    public final void kickBalls() {
        SpaceOut.sounds.play(Assets.SOUND_KICK);
        for (int i = 0; i < 16; i++) {
            if (balls[i].inPlay) {
                // The kick speed is 100 * ballRadius, that is 100 / worldScale; kickTime 1 lifts
                // bounceBall's speed cap for one second.
                balls[i].velocity.normalize().scale(100.0F * ballRadius);
                balls[i].kickTime = 1.0F;
            }
        }
    }

    public final int getSaucerResult() {
        // Returns the saucer's score when it was captured, otherwise -1.
        if ((this.vortex != null) && (this.vortex.isCaptured()))
            return this.vortex.getScore();
        return -1;
    }

    // 1 while playing, 2 when every ball is lost, 3 when every block is cleared.
    public final int getState() {
        int activeBlocks = 0;
        for (int j = 0; j < this.groupCount; j++) {
            activeBlocks += this.blockGroups[j].activeCount;
        }
        // A clear is checked before the loss, so losing the last ball on the clearing hit still
        // reports 3. The combo is banked on each call that reports an end; later calls add
        // nothing, since pendingCombo is then 0.
        if (activeBlocks <= 0) {
            flushCombo();
            return 3;
        }
        if (this.aliveCount <= 0) {
            flushCombo();
            return 2;
        }
        return 1;
    }

    public final void setStartMirrorY() {
        this.startMirrorY = true;
    }

    public final void setStartMirrorX() {
        this.startMirrorX = true;
    }

    public final void setStartRotated() {
        this.startGravityRotation = 180.0F;
    }

    public final float getMaxFuel() {
        return this.maxFuel;
    }

    public final void setupMirrorXTrigger() {
        // The mirror-X trigger always takes slot 10 and ends its chain.
        this.triggers[10].type = 18;
        this.triggers[10].duration = 1.0F;
        this.triggers[10].next = -1;
    }

    public final void setFirstTriggerAutoPaused() {
        // start will start trigger 0's chain and then pause all of it.
        this.triggers[0].autoStart = 2;
    }

    public final void enableBonus() {
        this.bonusEnabled = true;
    }

    /**
     * Cycles from the slot after the last one returned, skipping a split when 16 balls are in
     * play, a doubling when the multiplier is 16 or the mode is not 0, and a checkpoint when the
     * bonus is on at a scale other than 1. After 10 skipped tries it returns 0. Example: list [6,
     * 1] in mode 1 with 16 balls returns 0.
     */
    public final int nextPowerupType() {
        if (this.powerupTypeCount == 0)
            return 0;
        for (int i = 0; i < 10; i++) {
            this.powerupTypeIndex = ((this.powerupTypeIndex + 1) % this.powerupTypeCount);
            if (((this.powerupTypes[this.powerupTypeIndex] == 1) && (this.aliveCount == 16))
                    || ((this.powerupTypes[this.powerupTypeIndex] == 6) && ((this.multiplier == 16) || (this.mode != 0)))
                    || ((this.powerupTypes[this.powerupTypeIndex] == 4) && (this.bonusEnabled) && ((this.worldScale < 0.999F) || (this.worldScale > 1.001F)))) {
                continue;
            }
            return this.powerupTypes[this.powerupTypeIndex];
        }
        return 0;
    }
}
