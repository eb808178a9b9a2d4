/*
 * Models one cell of a block grid: its layout data, the state that switches, toggles and timers
 * change, and the shrink or tumble after it is destroyed. A hit calls one of the hit methods,
 * which either changes this block or asks the LevelScene to change linked blocks. Once per frame,
 * update advances fade, tumble and timers, runs refresh so that health follows switched, and
 * rebuilds modelView. drawDying and drawSpecial read modelView, so update must run before them in
 * a frame.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * One cell of a BlockGroup, at (column * 4, row * 1.32) in the group. health is -1 for a block
 * that never breaks, 0 for an empty cell and otherwise the hits left. The types are those
 * BlockGroup handles: 1 breakable, 2 solid, 3 bomb, 4 switch, 5 toggle, 6 mover, 7 landing pad and
 * 8 timed. A block without a texture of the group (textureIndex -1) is drawn by the overlay pass.
 */
public final class Block extends SceneNode
{
	int health;
	int type;
	int textureIndex = -1;
	/**
	 * Slot in the group's batched mesh, or -1 when the block is drawn on its own.
	 */
	int meshSlot = -1;
	/**
	 * For a switch, the trigger chain that it runs or pauses.
	 */
	int rangeStart;
	int rangeEnd;
	int linkId;
	/**
	 * For toggle and timed blocks, nonzero when the block stands while not switched.
	 */
	int linkValue;
	/**
	 * Grid position inside the group; update turns it into the cell offset, so column 2, row 3
	 * lands at (8, 3.96).
	 */
	int column;
	int row;
	boolean startOn;
	boolean switched;
	/**
	 * For a timed block, the seconds that a switch lasts.
	 */
	float rate;
	float timer;
	/**
	 * 1 when the block is destroyed, falling to 0 over a second while it shrinks away.
	 */
	float fade;
	/**
	 * Model-view matrix that BlockGroup loads: the frame's view (the renderer's base matrix when the
	 * level updates), the level's and the group's transform, then the cell's place.
	 */
	Matrix modelView = new Matrix();
	final Tumble tumble = new Tumble();

	private final LevelScene board;
	/**
	 * Set by detonate and used up by the next update, which destroys the block and asks the board
	 * to explode it.
	 */
	private boolean armed;
	private boolean tumbling;

	/**
	 * Flight of a block thrown out by a blast, in group units per second and degrees per second.
	 */
	static final class Tumble
	{
		final Vector3 position = new Vector3();
		final Vector3 velocity = new Vector3();
		final float[] angle = new float[3];
		final float[] spin = new float[3];

		void addImpulse(Vector2 direction, float speed)
		{
			velocity.translate(direction.getX() * speed, direction.getY() * speed, 0);
		}

		void addSpin(int axis, float rate)
		{
			spin[axis] += rate;
		}

		void clear()
		{
			position.set(0, 0, 0);
			velocity.set(0, 0, 0);
			for (int i = 0; i < 3; i++)
			{
				angle[i] = 0;
				spin[i] = 0;
			}
		}
	}

	public Block(LevelScene board, int column, int row)
	{
		this.board = board;
		this.column = column;
		this.row = row;
	}

	/**
	 * Counts toward the group's blocks to clear.
	 */
	boolean isBreakable()
	{
		return type == 1 && health > 0;
	}

	/**
	 * False for a block that the overlay pass draws: one without a texture of the group that
	 * stands or is still fading.
	 */
	boolean isShown()
	{
		return textureIndex >= 0 || (health == 0 && fade == 0);
	}

	/**
	 * Copies only layout fields; column, row, meshSlot and the run-time state (switched, timer,
	 * fade, armed) stay as they were.
	 */
	void copyFrom(Block other)
	{
		health = other.health;
		type = other.type;
		textureIndex = other.textureIndex;
		rangeStart = other.rangeStart;
		rangeEnd = other.rangeEnd;
		linkId = other.linkId;
		linkValue = other.linkValue;
		startOn = other.startOn;
		rate = other.rate;
	}

	/**
	 * Leaves an empty cell.
	 */
	void clear()
	{
		health = 0;
		type = 1;
	}

	/**
	 * Back to the state of a new layout.
	 */
	void reset()
	{
		fade = 0;
		timer = 0;
		switched = false;
		armed = false;
		tumbling = false;
		tumble.clear();
	}

	/**
	 * Toggle and timed blocks stand (health -1) or let balls through (0) by their state.
	 */
	void refresh()
	{
		if (type == 5 || type == 8)
			health = (linkValue != 0) != switched ? -1 : 0;
	}

	/**
	 * Takes the block out of play. It shrinks away over a second, thrown about by a blast when
	 * thrown is true, else where it stood.
	 */
	void destroy(boolean thrown)
	{
		health = 0;
		fade = 1;
		tumbling = thrown;
		// Clearing here starts the block from its cell with no velocity or spin, so any impulse or
		// spin must be added after destroy, or it is wiped.
		tumble.clear();
	}

	/**
	 * A blast throws the block up against gravity; BlockGroup adds the push away from the blast.
	 */
	void onHit(Vector3 gravity, BlockGroup group)
	{
		tumble.velocity.setScaled(gravity, -0.25f);
	}

	/**
	 * A bomb goes off at its next update, where its group and gravity are known.
	 */
	void detonate()
	{
		if (health == -1)
			armed = true;
	}

	/**
	 * A switch sets the trigger chain that starts at rangeStart running when it is an on switch,
	 * else paused.
	 */
	void hitSwitch()
	{
		switched = true;
		board.setTriggerChainPaused(rangeStart, !startOn);
	}

	void hitToggle()
	{
		board.toggleLinkedBlocks(linkId);
	}

	/**
	 * Switches every timed block of this id, in every group, for its rate in seconds.
	 */
	void hitTimed()
	{
		board.toggleTimedBlocks(linkId);
	}

	void hitMover()
	{
		switched = !switched;
	}

	/**
	 * gravity is already scaled by dt. speed scales the block's own timers.
	 */
	void update(float dt, float speed, Vector3 gravity, BlockGroup group)
	{
		float step = dt * speed;
		if (armed)
		{
			armed = false;
			destroy(false);
			Vector3 pull = Vector3.obtain();
			// gravity arrives scaled by dt, so dividing by dt recovers the per-second pull handed
			// to explodeBlock; with dt 0 the division is skipped.
			if (dt > 0)
				pull.setScaled(gravity, 1 / dt);
			board.explodeBlock(this, group, pull);
			pull.release();
		}
		if (fade > 0)
		{
			// fade drops by dt times speed: at dt 0.016 and speed 1 it goes 1, 0.984, and so on,
			// reaching 0 after about 63 frames, one second.
			fade -= step;
			if (fade < 0)
				fade = 0;
			if (tumbling)
			{
				tumble.velocity.add(gravity);
				tumble.position.translate(tumble.velocity.getX() * step, tumble.velocity.getY() * step, tumble.velocity.getZ() * step);
				for (int i = 0; i < 3; i++)
					tumble.angle[i] += tumble.spin[i] * step;
			}
		}
		if (timer > 0)
		{
			timer -= step;
			if (timer <= 0)
			{
				timer = 0;
				// When a timed block's switch runs out it falls back to unswitched, and the
				// refresh below then restores its standing or open state.
				if (type == 8)
					switched = false;
			}
		}
		refresh();
		if (graphics != null)
			modelView.set(graphics.getRenderer().currentMatrix());
		else
			modelView.setIdentity();
		board.applyTransform(modelView);
		group.applyTransform(modelView);
		modelView.translate(column * 4.0f, row * 1.32f, 0);
	}

	/**
	 * Pushes the matrix of a fading block; BlockGroup pops it after drawing the model.
	 */
	void drawDying(GlRenderer renderer)
	{
		renderer.pushMatrix();
		Matrix current = renderer.currentMatrix().set(modelView);
		if (tumbling)
		{
			current.translate(tumble.position);
			current.rotate(tumble.angle[2], 0, 0, 1).rotate(tumble.angle[1], 0, 1, 0).rotate(tumble.angle[0], 1, 0, 0);
		}
		current.scale(fade, fade, fade);
	}

	/**
	 * Marks a special block with a cell of the group's 4 by 4 sheet, by type and state, on its
	 * front face. A timed block's mark blinks while its switch lasts.
	 */
	void drawSpecial(GlRenderer renderer, GridMesh mesh, long clock)
	{
		if (health == 0 && type != 5 && type != 8)
			return;
		int frame;
		switch (type)
		{
			case 2:
				frame = 0;
				break;
			case 3:
				frame = 1;
				break;
			case 4:
				frame = switched ? 3 : 2;
				break;
			case 5:
				frame = health != 0 ? 4 : 5;
				break;
			case 6:
				frame = switched ? 7 : 6;
				break;
			case 7:
				frame = 8;
				break;
			case 8:
				frame = health != 0 ? 9 : 10;
				// Blinks every 250 ms while the timer runs: clock 1100 gives 4, even, so the mark
				// is hidden; clock 1300 gives 5 and it shows.
				if (timer > 0 && (clock / 250) % 2 == 0)
					return;
				break;
			default:
				return;
		}
		renderer.pushMatrix();
		// z 2.05 puts the mark just in front of the block's top face at z 2.0, and the scale
		// matches the 4 by 1.32 cell.
		renderer.currentMatrix().set(modelView).translate(0, 0, 2.05f).scale(4, 1.32f, 1);
		mesh.drawFrame(renderer, frame);
		renderer.popMatrix();
	}
}
