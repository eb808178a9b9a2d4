/*
 * Maps 1-based level numbers to level factories: levelKeys fixes the play order, and levelsByKey
 * holds the factories registered in the constructor. Each lookup method turns the number into a
 * key with levelKeys[id - 1], fetches that factory from the map, then builds from it or reads one
 * of its fields. Factories receive the registry itself and read game, theme and blockTypes from it
 * while building. blockTypes is static, so factories reading it as registry.blockTypes or as
 * LevelRegistry.blockTypes get the same 23-entry array. The order of registration does not matter;
 * only levelKeys decides which level has which number.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.LevelCatalog;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.SpaceOut.SpaceOut;
import com.mironia.Z3DLib.texture.GlRenderer;

import java.util.HashMap;

public class LevelRegistry extends LevelCatalog {
	/**
	 * The factories shown pass this into each LevelScene and BlockModel they create; it is
	 * assigned on the constructor's first line, before any factory is made.
	 */
	public SpaceOut game;
	/**
	 * Read by the level factories in this package as the theme argument of each GridMesh they
	 * build.
	 */
	int theme = Constants.MESH_STYLE;
	
	// Standard set of block types
	static final int[] blockTypes = 
		{ Constants.BLOCK_STYLE_01, Constants.BLOCK_STYLE_02, Constants.BLOCK_STYLE_03, Constants.BLOCK_STYLE_04,  Constants.BLOCK_STYLE_05, Constants.BLOCK_STYLE_06, 
		  Constants.BLOCK_STYLE_07, Constants.BLOCK_STYLE_08, Constants.BLOCK_STYLE_09, Constants.BLOCK_STYLE_10,  Constants.BLOCK_STYLE_11, Constants.BLOCK_STYLE_12, 
		  Constants.BLOCK_STYLE_13, Constants.BLOCK_STYLE_14, Constants.BLOCK_STYLE_15, Constants.BLOCK_STYLE_16,  Constants.BLOCK_STYLE_17, Constants.BLOCK_STYLE_18, 
		  Constants.BLOCK_STYLE_19, Constants.BLOCK_STYLE_20, Constants.BLOCK_STYLE_21, Constants.BLOCK_STYLE_22,  Constants.BLOCK_STYLE_23 };

	/**
	 * Raw map from a factory's name field to the factory, so lookups cast the result back to
	 * LevelFactory. For a key with no entry, get returns null and the following build, name, title
	 * or saucerTier access throws NullPointerException. levelKeys below lists 70 keys.
	 */
	private HashMap levelsByKey = new HashMap();
	// Level keys in play order
	private String[] levelKeys = new String[] {
            "intro1", "intro2",
            "simple1", "basic1", "simple6",
            "circle3", "shrink4", "simple9",
            "constel3", "circle1", "square1",
            "perfect1", "circle5", "simple5",
            "simple3", "gravity3", "perfect2", "simple2",
            "torque1", "circle4", "shrink2",
            "simple8", "torque5", "constel2",
            "simple4", "torque3", "perfect3",
            "basic2", "simple7", "patience1",
            "classic3", "shrink1", "circle2",
            "torque4", "constel1", "perfect4",
            "gravity5", "classic4", "constel5",
            "basic4", "basic7", "circle7",
            "gravity1", "switch1", "torque2",
            "constel4", "basic3", "torque6",
            "torque7", "gravity2", "square2",
            "circle6", "simple10", "basic5",
            "gravity4", "perfect5", "shrink3", 
            "gravity6", "switch3", "square3", 
            "classic2", "patience2", "perfect6", 
            "basic8", "classic5", "basic6", 
            "classic1", "switch2", "classic6", 
            "theend"
    };

	/**
	 * Registers 70 factories, one per id; each id given here appears exactly once in levelKeys,
	 * which also has 70 entries. Each factory is stored under its own name as read back after
	 * construction, so a repeated name would replace the earlier map entry. Titles play no part in
	 * lookup.
	 */
	public LevelRegistry(SpaceOut spaceOut) {
		this.game = spaceOut;

		LevelFactory level = new HighwireLevel(this, "simple2", "Highwire");
		// Keyed by level.name rather than the literal id string, so the key is whatever name the
		// factory holds.
		levelsByKey.put(level.name, level);
		level = new CarouselLevel(this, "simple4", "The Carousel");
		levelsByKey.put(level.name, level);
		level = new BoxRowLevel(this, "simple5", "The Wave");
		levelsByKey.put(level.name, level);
		level = new HourglassLevel(this, "simple7", "The Hourglass");
		levelsByKey.put(level.name, level);
		level = new BagatelleLevel(this, "simple8", "Bagatelle");
		levelsByKey.put(level.name, level);
		// The title holds a newline and runs of spaces, kept exactly as written.
		level = new Caterpillar2Level(this, "simple10", "Caterpillar 2:         \n         Electric Boogaloo");
		levelsByKey.put(level.name, level);
		level = new FourArmFrameLevel(this, "square1", "The Square");
		levelsByKey.put(level.name, level);
		level = new SquareFrameLevel(this, "square2", "The Tricky Square");
		levelsByKey.put(level.name, level);
		level = new QuadPatternLevel(this, "square3", "The Deadly Square");
		levelsByKey.put(level.name, level);
		level = new TwinGearLevel(this, "circle2", "Wall of Death");
		levelsByKey.put(level.name, level);
		level = new CrossRingLevel(this, "circle4", "Gravity Assist");
		levelsByKey.put(level.name, level);
		level = new RotatingFanLevel(this, "circle5", "The Merry-go-round");
		levelsByKey.put(level.name, level);
		level = new CornerRingLevel(this, "circle6", "Planetary Grinder");
		levelsByKey.put(level.name, level);
		level = new CircleRingLevel(this, "torque1", "The Seesaw");
		levelsByKey.put(level.name, level);
		level = new DownUnderLevel(this, "torque2", "Down Under");
		levelsByKey.put(level.name, level);
		level = new SquareBoxLevel(this, "torque3", "The Drop");
		levelsByKey.put(level.name, level);
		level = new FlippingLevel(this, "torque4", "Flip Flop");
		levelsByKey.put(level.name, level);
		level = new BuckingBroncoLevel(this, "torque6", "Bucking Bronco");
		levelsByKey.put(level.name, level);
		level = new RingLevel(this, "torque7", "Tumble Trouble");
		levelsByKey.put(level.name, level);
		level = new DippingLevel(this, "constel1", "The Big Dipper");
		levelsByKey.put(level.name, level);
		level = new RotorLevel(this, "constel2", "Cassiopeia");
		levelsByKey.put(level.name, level);
		level = new TwinArmLevel(this, "constel4", "Curse of Cassiopeia");
		levelsByKey.put(level.name, level);
		level = new SwingArmLevel(this, "constel5", "Orion's Drop");
		levelsByKey.put(level.name, level);
		level = new SimpleBoxLevel(this, "perfect1", "Perfection");
		levelsByKey.put(level.name, level);
		level = new ConveyorLevel(this, "perfect2", "Perfection II");
		levelsByKey.put(level.name, level);
		level = new TowerLevel(this, "perfect3", "Perfection III");
		levelsByKey.put(level.name, level);
		level = new PillarLevel(this, "perfect4", "Perfection IV");
		levelsByKey.put(level.name, level);
		level = new RotatingGroupLevel(this, "perfect6", "Perfection V");
		levelsByKey.put(level.name, level);
		level = new ArrowLevel(this, "patience1", "Patience");
		levelsByKey.put(level.name, level);
		level = new CommandLevel(this, "patience2", "Patience II");
		levelsByKey.put(level.name, level);
		level = new LittleBigLevel(this, "shrink1", "Little Big Level");
		levelsByKey.put(level.name, level);
		level = new TallBoxLevel(this, "shrink2", "Land of the Giants");
		levelsByKey.put(level.name, level);
		level = new StackedGroupLevel(this, "shrink3", "Matryoshka");
		levelsByKey.put(level.name, level);
		level = new EatingLevel(this, "shrink4", "Wonderland");
		levelsByKey.put(level.name, level);
		level = new WideBarLevel(this, "basic1", "Up and over");
		levelsByKey.put(level.name, level);
		level = new TripleBlockLevel(this, "basic2", "Around the World");
		levelsByKey.put(level.name, level);
		level = new QuadRotorLevel(this, "basic3", "Circular Confusion");
		levelsByKey.put(level.name, level);
		level = new TwinBlockLevel(this, "basic4", "Elliptical Escapade");
		levelsByKey.put(level.name, level);
		level = new TriangleLevel(this, "basic5", "Equilateral Edifice");
		levelsByKey.put(level.name, level);
		level = new SpinnerPatternLevel(this, "basic6", "Outside the Box");
		levelsByKey.put(level.name, level);
		level = new ChainPatternLevel(this, "basic7", "Gaps Galore");
		levelsByKey.put(level.name, level);
		level = new PatternWallLevel(this, "basic8", "Break Out!");
		levelsByKey.put(level.name, level);
		level = new FallingBlocksLevel(this, "classic1", "Generic Falling Blocks");
		levelsByKey.put(level.name, level);
		level = new BlockInvadersLevel(this, "classic2", "Block Invaders");
		levelsByKey.put(level.name, level);
		level = new OldSchoolLevel(this, "classic3", "Old School");
		levelsByKey.put(level.name, level);
		level = new SpaceJunkLevel(this, "classic5", "Space Junk");
		levelsByKey.put(level.name, level);
		level = new BlockTowerLevel(this, "classic6", "Boing Boing");
		levelsByKey.put(level.name, level);
		level = new GravityFlipLevel(this, "gravity1", "Gravity Flip");
		levelsByKey.put(level.name, level);
		level = new CircleGravityLevel(this, "gravity2", "Gravity Roll");
		levelsByKey.put(level.name, level);
		level = new RollLevel(this, "gravity3", "Flipped");
		levelsByKey.put(level.name, level);
		level = new DoubleBoxLevel(this, "gravity4", "Mirror Mirror");
		levelsByKey.put(level.name, level);
		level = new TripleBoxLevel(this, "gravity5", "Flipped Again");
		levelsByKey.put(level.name, level);
		level = new RestartLevel(this, "switch2", "The Fountain");
		levelsByKey.put(level.name, level);
		level = new BoxesLevel(this, "switch3", "The Elevator");
		levelsByKey.put(level.name, level);
		level = new ScrollingLevel(this, "theend", "The End");
		levelsByKey.put(level.name, level);
		level = new StepPatternLevel(this, "intro1", "Introduction");
		levelsByKey.put(level.name, level);
		level = new BoxPatternLevel(this, "intro2", "Spin to Win");
		levelsByKey.put(level.name, level);
		level = new ZigzagPatternLevel(this, "simple1", "Mind the Gap");
		levelsByKey.put(level.name, level);
		level = new RingPatternLevel(this, "simple6", "The Bow");
		levelsByKey.put(level.name, level);
		level = new CirclePatternLevel(this, "circle3", "Low Orbit");
		levelsByKey.put(level.name, level);
		level = new OrbitPatternLevel(this, "circle1", "The Ring");
		levelsByKey.put(level.name, level);
		level = new LadderPatternLevel(this, "simple9", "Caterpillar");
		levelsByKey.put(level.name, level);
		level = new PendulumLevel(this, "constel3", "Orion");
		levelsByKey.put(level.name, level);
		level = new GrinderLevel(this, "simple3", "The Grinder");
		levelsByKey.put(level.name, level);
		level = new SpiralLevel(this, "torque5", "The Spinner");
		levelsByKey.put(level.name, level);
		level = new SpinningRingLevel(this, "circle7", "The Engine");
		levelsByKey.put(level.name, level);
		level = new TrailBlazerLevel(this, "switch1", "Trail Blazer");
		levelsByKey.put(level.name, level);
		level = new PatternLevel(this, "perfect5", "It's a trap!");
		levelsByKey.put(level.name, level);
		level = new FlipperLevel(this, "classic4", "Pinball Wizard");
		levelsByKey.put(level.name, level);
		level = new GravityLevel(this, "gravity6", "Gravity Lab");
		levelsByKey.put(level.name, level);
	}

	@Override
	public final int getLevelCount() {
		// Counted from levelKeys, not from the map, so it is 70 here; the factories shown also
		// pass this count to each LevelScene they build.
		return levelKeys.length;
	}

	@Override
	public LevelScene createLevel(GlRenderer glRenderer, int id) {
		// id is 1-based: id 1 reads levelKeys[0], "intro1", and id 18 reads "simple2", built by
		// HighwireLevel; id 0 or anything above 70 throws ArrayIndexOutOfBoundsException. The same
		// id is passed to build as the level number.
		return ((LevelFactory) levelsByKey.get(levelKeys[id - 1])).build(glRenderer, id);
	}
	@Override
	public final String getLevelId(int id) {
		// Since each factory is stored under its own name, the factory found under levelKeys[id -
		// 1] has that key as its name, so this returns levelKeys[id - 1] whenever an entry exists;
		// bounds and null behave as in createLevel.
		return ((LevelFactory) levelsByKey.get(levelKeys[id - 1])).name;
	}
	@Override
	public final String getLevelTitle(int id) {
		// Same 1-based lookup, bounds and null behaviour as createLevel, reading the factory's
		// title field instead.
		return ((LevelFactory) levelsByKey.get(levelKeys[id - 1])).title;
	}
	@Override
	public final int getSaucerTier(int id) {
		// The factory's saucerTier as given at construction, e.g. 20 for "simple2" and -1 for
		// "simple4"; -1 is passed through unchanged.
		return ((LevelFactory) levelsByKey.get(levelKeys[id - 1])).saucerTier;
	}
}
