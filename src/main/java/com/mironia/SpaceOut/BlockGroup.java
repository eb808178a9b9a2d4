/*
 * Keeps a grid of blocks as one scene node: it lays out their health and type, draws them, and
 * resolves ball hits and blasts against them. rebuild fills every cell from a seeded random, flag
 * bits, a pattern string and queued overrides. On first use with GPU resources, it also packs
 * breakable blocks into one batched mesh whose slots are tracked in blockFlags. removeFromBatch
 * and draw keep that batch in step as blocks change. traceCollision and collideBall map world
 * positions into grid-local space, where cell (col, row) is a 4 by 1.32 box centred at (col*4,
 * row*1.32). They report kills, score and triggers to the LevelScene. The add*Block calls are only
 * read by rebuild, so they take effect at the next rebuild.
 */
package com.mironia.SpaceOut;

import android.util.FloatMath;

import com.mironia.Z3DLib.Intersect;
import com.mironia.Z3DLib.Log;
import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Renderer;
import com.mironia.Z3DLib.SeededRandom;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.texture.GlRenderer;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

public final class BlockGroup extends SceneNode {
	/**
	 * Receives block-destroyed and score events and starts the clear trigger.
	 */
	protected LevelScene board;
	private int columns;
	private int rows;
	private BlockModel blockModel;
	private BlockModel overlayModel;
	private GridMesh sheet;
	private Vector2 minBound = new Vector2();
	private Vector2 maxBound = new Vector2();
	private Vector2 basePosition = new Vector2();
	private float spinAngle = 0;
	private float scaleFactor = 1;
	private boolean active = true;
	private boolean collidable = true;
	/**
	 * Overrides queued by the add*Block methods and copied over the grid on each rebuild. The
	 * array holds 16 entries, and pendingCount is never reset in this class, so every rebuild
	 * reapplies all queued overrides.
	 */
	private Block[] pendingBlocks = new Block[16];
	private int pendingCount = 0;
	/**
	 * Candidate texture ids; rebuild picks up to six of them into sampleTextures.
	 */
	private int[] blockTypes;
	private int seed;
	private SeededRandom random;
	/**
	 * Fill cut-off compared in rebuild with a cell's distance as a fraction of maxDist.
	 */
	private float threshold;
	/**
	 * Scales how much health rebuild gives filled cells nearer the layout centre.
	 */
	private float maxHitLevel;
	/**
	 * Bit set of the k* layout flags declared below.
	 */
	private int flags;
	/**
	 * High nibble picks the layout centre row and low nibble the centre column in rebuild.
	 */
	private int alignBits;
	/**
	 * Sum of the non-negative health of all breakable blocks at the last rebuild.
	 */
	public int totalHits;
	private Block[] blocks;
	private float orbitAngle = 0;
	private float baseOrbitAngle = 0;
	private Vector2 orbitCenter = new Vector2();
	private float orbitRadius = 0;
	private Vector3 gridCenter = new Vector3();
	/**
	 * Scratch results shared by traceCollision, checkColumn and checkRow: the hit block's index
	 * (-1 for none) and its fraction along the move. During stepping, the fraction also holds a
	 * squared distance.
	 */
	private int hitIndex;
	private float hitFraction;
	/**
	 * Breakable blocks left. It counts all of them, including those past maxVisible that have no
	 * batch slot.
	 */
	public int activeCount;
	/**
	 * Two bytes per batch slot: byte 0 is 1 while the slot is drawn from the batch, and byte 1 is
	 * its texture sample index.
	 */
	private byte[] blockFlags;
	/**
	 * Index data for all batch slots, indicesPerBlock entries per slot, in slot order.
	 */
	private short[] batchIndices;
	private int indicesPerBlock;
	/**
	 * Half the diagonal of the grid's box, with a depth of 4, used as the culling sphere radius.
	 */
	private float radius;

	public BlockGroup(LevelScene board, int cols, int rows, int seed, float threshold, float maxHitLevel, int[] blockTypes, int flags, int alignBits) {
		this.board = board;
		columns = cols;
		this.rows = rows;
		this.blockTypes = blockTypes;
		totalHits = 0;
		this.alignBits = alignBits;
		blocks = new Block[columns * rows];
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < this.rows; row++) {
				int index = this.columns * row + col;
				blocks[index] = new Block(board, col, row);
				addChild(blocks[index]);
			}
		}
		// Puts the node's translation at the middle of the grid's local extent; gridCenter keeps
		// that point for the culling sphere. For 3 columns and 2 rows, that point is (4, 0.66).
		setTranslation(((float) columns - 1) * 2, ((float) this.rows - 1) * 0.66f, 0);
		gridCenter.copyFrom(translation);
		minBound.set(-2, -0.66f);
		// The outer edges of all cells together: for 3 columns and 2 rows, min (-2, -0.66) and max
		// (10, 1.98).
		maxBound.set((float) columns * 4 - 2, (float) this.rows * 1.32f - 0.66f);
		this.seed = seed;
		random = new SeededRandom(this.seed);
		this.threshold = threshold;
		this.maxHitLevel = maxHitLevel;
		this.flags = flags;
		float sx = (float) columns * 4;
		float sy = (float) this.rows * 1.32f;
		// For 3 columns and 2 rows: sqrt(12^2 + 2.64^2 + 16) / 2 ≈ 6.46.
		radius = ((float) Math.sqrt(sx * sx + sy * sy + 4 * 4) / 2);
	}

	/**
	 * Tests where the moving circle reaches one column face, then checks the block at that
	 * crossing and its vertical neighbours. dist1 and dist2 are the signed distances of start and
	 * end in front of the face. A true return makes the caller stop its sweep, whether or not
	 * hitIndex was set.
	 */
	private boolean checkColumn(int col, float dist1, float dist2, float radius, float margin, Vector2 start,
			Vector2 end) {
		// the end point stops short of this edge, so the edges beyond it are not reached either
		if (dist2 > radius) {
			return true;
		}
		if (dist1 <= radius || dist2 > radius) {
			return false;
		}
		// Fraction of the move at which the circle's edge meets the face. With dist1 3, dist2 -1
		// and radius 1, it is 2 / 4 = 0.5. A crossing no earlier than the best hit so far is
		// ignored.
		float percent = (dist1 - radius) / (dist1 - dist2);
		if (percent >= hitFraction) {
			return false;
		}
		float y = start.getY() * (1.0f - percent) + end.getY() * percent;
		// The row whose centre is nearest the crossing height; it may fall outside the grid, which
		// the bounds tests below allow for.
		int row = Math.round(y / 1.32f);
		if (row >= 0 && row < rows) {
			int index = columns * row + col;
			if (blocks[index].health != 0) {
				hitFraction = percent;
				hitIndex = index;
				return true;
			}
		}
		float blockY = row * 1.32f;
		// Near the lower edge of that row, the block below can be touched too. Here row may equal
		// rows, since only row - 1 is indexed.
		if (row > 0 && row <= rows && y - (blockY - 0.66f) < margin) {
			int index = (row - 1) * columns + col;
			if (blocks[index].health != 0) {
				hitFraction = percent;
				hitIndex = index;
				return true;
			}
		}
		// Near the upper edge, the block above is tried; row may be -1, since only row + 1 is
		// indexed.
		if (row >= -1 && row < rows - 1 && blockY + 0.66f - y < margin) {
			int index = (row + 1) * columns + col;
			if (blocks[index].health != 0) {
				hitFraction = percent;
				hitIndex = index;
				return true;
			}
		}
		return false;
	}

	/**
	 * Does for one row face, with x and columns, what checkColumn does for a column face.
	 */
	private boolean checkRow(int row, float dist1, float dist2, float radius, float margin, Vector2 start,
			Vector2 end) {
		// the end point stops short of this edge, so the edges beyond it are not reached either
		if (dist2 > radius) {
			return true;
		}
		if (dist1 <= radius || dist2 > radius) {
			return false;
		}
		float percent = (dist1 - radius) / (dist1 - dist2);
		if (percent >= hitFraction) {
			return false;
		}
		float x = start.getX() * (1.0f - percent) + end.getX() * percent;
		int col = Math.round(x / 4.0f);
		if (col >= 0 && col < columns) {
			int index = columns * row + col;
			if (blocks[index].health != 0) {
				hitFraction = percent;
				hitIndex = index;
				return true;
			}
		}
		float blockX = col * 4.0f;
		if (col > 0 && col <= columns && x - (blockX - 2.0f) < margin) {
			int index = columns * row + col - 1;
			if (blocks[index].health != 0) {
				hitFraction = percent;
				hitIndex = index;
				return true;
			}
		}
		if (col >= -1 && col < columns - 1 && blockX + 2.0f - x < margin) {
			int index = columns * row + col + 1;
			if (blocks[index].health != 0) {
				hitFraction = percent;
				hitIndex = index;
				return true;
			}
		}
		return false;
	}

	private void regroupBatchIndices(ShortBuffer dst, int sampleCount, int[] sampleStarts,
			int blockCount, byte[] blockFlags, short[] indices, int indicesPerBlock) {
		// Regroups the slots still in the batch by texture sample: the indices of sample s go to
		// [sampleStarts[s], sampleStarts[s+1]).
		dst.clear();
		int total = 0;
		// Example: with indicesPerBlock 36 and live slots 0 (sample 1), 1 (sample 0) and 2 (sample
		// 1), slot 1 is written first. sampleStarts then becomes [0, 36, 108].
		for (int s = 0; s < sampleCount; s++) {
			sampleStarts[s] = total;
			for (int b = 0; b < blockCount; b++) {
				if (blockFlags[b * 2] == 1 && blockFlags[b * 2 + 1] == s) {
					dst.put(indices, b * indicesPerBlock, indicesPerBlock);
					total += indicesPerBlock;
				}
			}
		}
		// The closing entry lets draw take each range as sampleStarts[s + 1] - sampleStarts[s].
		sampleStarts[sampleCount] = total;
		// Rewinds the buffer so drawing reads the regrouped indices from the start.
		dst.position(0);
	}

	private void updateOrbit() {
		Vector2 temp = Vector2.obtain();
		// The angle is in degrees. 0 puts the group at orbitCenter plus (0, orbitRadius).
		temp.set(orbitRadius * (float) Math.sin(orbitAngle * 0.017453292f),
				orbitRadius * (float) Math.cos(orbitAngle * 0.017453292f));
		// 0.017453292 converts degrees to radians. At angle 90 with radius 5, the group sits 5
		// units along +x from orbitCenter.
		temp.add(orbitCenter);
		setPosition(temp.getX(), temp.getY());
		temp.release();
	}

	/**
	 * Marks the block's batch slot as not drawn, so draw renders the block on its own, and flags
	 * the index buffer to be regrouped. Blocks without a slot are left alone.
	 */
	private void removeFromBatch(int index) {
		if (blocks[index].meshSlot != -1) {
			blockFlags[blocks[index].meshSlot * 2] = 0;
			dirty = true;
		}
	}

	/**
	 * Starts clearTrigger once, when activeCount drops to zero from a positive value. Storing
	 * prevActiveCount makes later calls at zero do nothing until a rebuild.
	 */
	private void checkEmpty() {
		if (activeCount <= 0 && prevActiveCount > 0 && clearTrigger >= 0) {
			board.startTrigger(clearTrigger);
		}
		prevActiveCount = activeCount;
	}

	/**
	 * Sweeps a circle from actor.position to nextPosition through the grid. It returns -1 for no
	 * hit, 0 for a hit found by fixed steps, or the fraction along the move for a face hit. On a
	 * hit, it sets hitNormal in world space and actor.contactPoint, then applies damage or the
	 * block's special action.
	 */
	public final float traceCollision(Actor actor, Vector2 nextPosition, float ballRadius,
			Vector2 hitNormal) {
		if (collidable == false) {
			return -1;
		}
		Vector2 start = Vector2.obtain();
		Vector2 end = Vector2.obtain();
		Matrix inverse = Matrix.obtain();
		inverse.setIdentity();
		// Builds the node's local-to-world transform and inverts it, so positions can be tested in
		// grid space.
		applyTransform(inverse);
		inverse.invert();
		Matrix worldToLocal = Matrix.obtain();
		worldToLocal.set(inverse);
		start.setTransformed(worldToLocal, actor.position);
		end.setTransformed(worldToLocal, nextPosition);
		Vector2 temp = Vector2.obtain();
		// Maps a radius-length offset and the origin into local space and takes their distance.
		// This way the radius follows the node's scale.
		temp.set(ballRadius, 0);
		Vector2 scratch = Vector2.obtain(0, 0);
		temp.transform(worldToLocal);
		scratch.transform(worldToLocal);
		temp.subtract(scratch);
		float radius = temp.length();
		scratch.release();
		temp.setDifference(end, start);
		// The transpose of the world-to-local matrix is the normal transform from local to world,
		// used on hitNormal below.
		inverse.transpose();
		// Quick reject: the exact sweep against the whole grid box runs only when both ends are
		// more than twice the radius from it.
		if (start.distanceSqToBox(minBound, maxBound) > radius * radius * 4
				&& end.distanceSqToBox(minBound, maxBound) > radius * radius * 4) {
			boolean collision = Intersect.sweepCircleBox(minBound, maxBound, start, end,
					radius) != -1;
			if (!collision) {
				end.release();
				start.release();
				inverse.release();
				worldToLocal.release();
				temp.release();
				return -1;
			}
		}
		hitIndex = -1;
		hitFraction = Float.MAX_VALUE;
		// radius / √2, for example 0.707 for radius 1. It is how near a cell edge a face crossing
		// must be for the neighbouring cell to be tried.
		float margin = FloatMath.sqrt(radius * radius * 0.5f);
		Vector2 boxMin = Vector2.obtain();
		Vector2 boxMax = Vector2.obtain();
		Vector2 sample = Vector2.obtain();
		sample.setDifference(end, start);
		// Keeps each step at most 0.4356 local units long: a move of 1.0 gives 3 steps. A
		// zero-length move gives 0 steps, so the loop below is skipped.
		int steps = (int) FloatMath.ceil(sample.length() / 0.43560004f);
		if (steps > maxSteps) {
			maxSteps = steps;
		}
		float step = 1.0f / steps;
		float t = 0;
		boolean normalSet = false;
		// Samples t = 0, 1/steps, ..., (steps - 1)/steps and stops at the first sample that
		// touches any live block.
		for (int i = 0; i < steps; i++) {
			sample.setLerp(start, end, t);
			int x = Math.round(sample.getX() / 4.0f);
			int y = Math.round(sample.getY() / 1.32f);
			hitFraction = Float.MAX_VALUE;
			// Tests cells x-2..x+1 and y-2..y+1 around the sample. Among those in reach, the
			// nearest by squared distance wins.
			for (int col = x - 2; col < x + 2; col++) {
				for (int row = y - 2; row < y + 2; row++) {
					if (col >= 0 && col < columns && row >= 0 && row < rows) {
						int index = columns * row + col;
						if (blocks[index].health != 0) {
							boxMin.set((float) col * 4 - 2, (float) row * 1.32f - 0.66f);
							boxMax.set((float) col * 4 + 2, (float) row * 1.32f + 0.66f);
							float distance = sample.distanceSqToBox(boxMin, boxMax);
							if (distance < radius * radius && distance < hitFraction) {
								hitFraction = distance;
								hitIndex = index;
								float blockX = col * 4.0f;
								float blockY = row * 1.32f;
								Vector2 contactPoint = actor.contactPoint;
								float dx = sample.getX() - blockX;
								float dy = sample.getY() - blockY;
								float sx = (dx < 0) ? -1.0f : 1.0f;
								float sy = (dy < 0) ? -1.0f : 1.0f;
								float ax = Math.abs(dx);
								float ay = Math.abs(dy);
								float nx = 0;
								float ny = 0;
								// Picks the face by where the sample lies from the block centre.
								// With |dx| < 1.34, the normal is vertical. With dx 1.9 and dy
								// 0.3, 1.9 - 1.34 = 0.56 > 0.3 gives a horizontal normal. With dx
								// 1.5 and dy 0.5, it is vertical.
								if (ax < 1.3399999f) {
									ny = 1;
									contactPoint.set(sample.getX(),
											blockY + (0.66f + radius) * sy);
								} else if (ax - 1.3399999f > ay) {
									nx = 1;
									contactPoint.set(blockX + (2.0f + radius)
											* sx, sample.getY());
								} else {
									ny = 1;
									contactPoint.set(sample.getX(),
											blockY + (0.66f + radius) * sy);
								}
								hitNormal.set(nx * sx, ny * sy);
								// The contact point sits one radius off the face plus half a
								// radius further along the normal. hitNormal is then reset to the
								// unit axis.
								hitNormal.scale(radius * 0.5f);
								contactPoint.add(hitNormal);
								hitNormal.set(nx * sx, ny * sy);
								normalSet = true;
							}
						}
					}
				}
			}
			if (hitIndex != -1) {
				break;
			}
			t += step;
		}
		// A hit from stepping is reported at fraction 0.
		if (hitIndex != -1) {
			hitFraction = 0;
		}
		sample.release();
		boxMin.release();
		boxMax.release();
		if (hitIndex == -1) {
			// With no stepping hit, column faces are swept in the direction of the actor's x
			// velocity: right faces from the last column when moving left, and left faces from
			// column 0 otherwise.
			if (actor.velocity.getX() < 0) {
				for (int col = columns - 1; col >= 0; col--) {
					float colX = (float) col * 4 + 2;
					float d1 = start.getX() - colX;
					float d2 = end.getX() - colX;
					if (checkColumn(col, d1, d2, radius, margin, start, end)) {
						hitNormal.set(1, 0);
						break;
					}
				}
			} else {
				for (int col = 0; col < columns; col++) {
					float colX = (float) col * 4 - 2;
					float d1 = colX - start.getX();
					float d2 = colX - end.getX();
					if (checkColumn(col, d1, d2, radius, margin, start, end)) {
						hitNormal.set(-1, 0);
						break;
					}
				}
			}
			boolean skipRowSweep = true;
			// Rows are swept when no column face was hit, or when the move is mostly vertical.
			// checkRow only keeps a row hit that comes earlier than the column hit.
			if (hitIndex == -1 || Math.abs(temp.getY()) > Math.abs(temp.getX())) {
				skipRowSweep = false;
			}
			if (!skipRowSweep) {
				if (actor.velocity.getY() < 0) {
					for (int row = rows - 1; row >= 0; row--) {
						float rowY = (float) row * 1.32f + 0.66f;
						float d1 = start.getY() - rowY;
						float d2 = end.getY() - rowY;
						if (checkRow(row, d1, d2, radius, margin, start, end)) {
							hitNormal.set(0, 1);
							break;
						}
					}
				} else {
					for (int row = 0; row < rows; row++) {
						float rowY = (float) row * 1.32f - 0.66f;
						float d1 = rowY - start.getY();
						float d2 = rowY - end.getY();
						if (checkRow(row, d1, d2, radius, margin, start, end)) {
							hitNormal.set(0, -1);
							break;
						}
					}
				}
			}
		}
		boolean landedOnTop = false;
		if (hitIndex != -1) {
			if (!normalSet) {
				// Face hits place the contact point at the hit fraction along the move, half a
				// radius out along the normal.
				actor.contactPoint.setLerp(start, end, hitFraction);
				Vector2 hitPos = Vector2.obtain();
				hitPos.setScaled(hitNormal, radius * 0.5f);
				actor.contactPoint.add(hitPos);
				hitPos.release();
			}
			// Tested in local space, before the normal is turned into world space: it is true for
			// normals within about 37 degrees of up.
			if (hitNormal.dot(Vector2.UP) > 0.8f) {
				landedOnTop = true;
			}
			hitNormal.transform(inverse);
			hitNormal.normalize();
		}
		temp.release();
		inverse.release();
		worldToLocal.release();
		if (hitIndex != -1) {
			actor.launchPending = false;
			// Any hit block leaves the batch, so from then on it is drawn on its own.
			removeFromBatch(hitIndex);
			if (blocks[hitIndex].health > 0 && blocks[hitIndex].type == 1) {
				int damage;
				// Power and health trade off. Health 3 against power 5 leaves power 2 and deals 3,
				// which destroys the block. Health 3 against power 2 leaves health 1 and power 0.
				if (blocks[hitIndex].health >= actor.power) {
					blocks[hitIndex].health -= actor.power;
					damage = actor.power;
					actor.power = 0;
				} else {
					actor.power -= blocks[hitIndex].health;
					damage = blocks[hitIndex].health;
					blocks[hitIndex].health = 0;
				}
				// The block leaves the count, is reported at its column (index % columns) and row,
				// and may start the clear trigger.
				if (blocks[hitIndex].health <= 0) {
					activeCount--;
					blocks[hitIndex].destroy(false);
					board.onBlockDestroyed(this, hitIndex % columns, hitIndex / columns);
					checkEmpty();
				}
				board.addBlockScore(damage);
				blocks[hitIndex].refresh();
			} else if (blocks[hitIndex].type == 3) {
				blocks[hitIndex].detonate();
				actor.power = 0;
			} else if (blocks[hitIndex].type == 4) {
				blocks[hitIndex].hitSwitch();
				actor.power = 0;
			} else if (blocks[hitIndex].type == 5) {
				blocks[hitIndex].hitToggle();
				actor.power = 0;
			} else if (blocks[hitIndex].type == 6) {
				blocks[hitIndex].hitMover();
				actor.power = 0;
			} else if (blocks[hitIndex].type == 8) {
				blocks[hitIndex].hitTimed();
				actor.power = 0;
			} else if (blocks[hitIndex].type == 7) {
				// Type 7 flags a launch only when struck from above; launchPending was cleared
				// above for every hit.
				if (landedOnTop) {
					actor.launchPending = true;
				}
				actor.power = 0;
			} else {
				actor.power = 0;
			}
			start.release();
			end.release();
			return hitFraction;
		}
		start.release();
		end.release();
		return -1;
	}

	public final void deactivate() {
		// Stored only; rebuild copies it into collidable.
		active = false;
	}

	public final void setSpin(float spin) {
		// Stored so rebuild can reapply the rotation.
		spinAngle = spin;
		setRotationZ(spinAngle);
	}

	public final void setBasePosition(float x, float y) {
		// The stored base position is where rebuild puts the group back.
		basePosition.set(x, y);
		translateXY(basePosition.getX(), basePosition.getY());
	}

	public final void updateBlocks(float dt, float speed, Vector3 gravity) {
		Vector3 scaledGravity = Vector3.obtain();
		// Gravity is scaled by dt once and shared by all blocks for this update.
		scaledGravity.setScaled(gravity, dt);
		for (int i = 0; i < blocks.length; i++) {
			blocks[i].update(dt, speed, scaledGravity, this);
		}
		scaledGravity.release();
	}

	public final void addSolidBlock(int row) {
		// Queued for column 0 of the given row, as an unbreakable type 2 block.
		Block block = new Block(board, 0, row);
		block.health = -1;
		block.textureIndex = -1;
		block.type = 2;
		pendingBlocks[pendingCount++] = block;
	}

	public final void addBombBlock(int col, int row) {
		Block block = new Block(board, col, row);
		block.health = -1;
		block.textureIndex = -1;
		block.type = 3;
		pendingBlocks[pendingCount++] = block;
	}

	public final void addMovingBlock(int column, int targetRow, int col1, float speed) {
		// Queued at row 0 of the given column. targetRow and col1 become the block's rangeStart
		// and rangeEnd as they are.
		Block block = new Block(board, column, 0);
		block.health = -1;
		block.textureIndex = -1;
		block.type = 6;
		block.rangeStart = targetRow;
		block.rangeEnd = col1;
		block.startOn = false;
		block.rate = speed;
		pendingBlocks[pendingCount++] = block;
	}

	public final void setModels(BlockModel blockModel, BlockModel overlayModel, GridMesh sheet) {
		this.blockModel = blockModel;
		this.overlayModel = overlayModel;
		this.sheet = sheet;
	}

	/**
	 * Draws batched blocks grouped by texture sample, then the blocks not in the batch one by one,
	 * then overlays for hidden blocks and the sheet decoration for every non-type-1 block. A group
	 * that is not collidable is also not drawn.
	 */
	@Override
	public final void draw(GlRenderer glRenderer) {
		if (!visible || !collidable) {
			return;
		}
		bindState(glRenderer);
		// Culling sphere: the centre and a point one radius away are both mapped by the current
		// matrix. Their distance is the on-screen radius, so scale is taken into account.
		Vector3 sphereCenter = Vector3.obtain(0, 0, 0);
		Vector3 sphereRadius = Vector3.obtain(radius, 0, 0);
		sphereCenter.add(gridCenter);
		sphereRadius.add(gridCenter);
		sphereRadius.transform(glRenderer.currentMatrix());
		sphereCenter.transform(glRenderer.currentMatrix());
		sphereRadius.subtract(sphereCenter);
		float r = sphereRadius.length();
		sphereRadius.release();
		boolean inView = graphics.isSphereVisible(sphereCenter, r);
		sphereCenter.release();
		if (!inView) {
			unbindState(glRenderer);
			return;
		}
		if (blockFlags != null) {
			// Index ranges are regrouped only after removeFromBatch or rebuild set dirty.
			if (dirty) {
				int blockCount = blockFlags.length / 2;
				regroupBatchIndices(indexBuffer, sampleCount, sampleStarts, blockCount, blockFlags,
						batchIndices, indicesPerBlock);
				indexDirty = true;
				dirty = false;
			}
			bindMultiTexturedVertices(glRenderer);
			glRenderer.pushDrawMode(4);
			glRenderer.setSecondaryTexture(sheet.texture);
			for (int i = 0; i < sampleCount; i++) {
				// sampleStarts holds index ranges, one per texture sample: [sampleStarts[i],
				// sampleStarts[i+1]). An empty range is skipped. There are 7 entries for at most 6
				// samples.
				if (sampleStarts[i] != sampleStarts[i + 1]) {
					glRenderer.bindTexture(sampleTextures[i]);
					drawIndices(glRenderer, GL11.GL_TRIANGLES, sampleStarts[i + 1] - sampleStarts[i], sampleStarts[i]);
				}
			}
			glRenderer.popDrawMode();
		}
		int blockCount = blocks.length;
		blockModel.bindMultiTexturedVertices(glRenderer);
		glRenderer.pushDrawMode(4);
		glRenderer.setSecondaryTexture(sheet.texture);
		// A block whose slot is still drawn from the batch is skipped here. Others are drawn while
		// shown and either alive or fading, with health picking the mesh level.
		for (int i = 0; i < blockCount; i++) {
			boolean draw = true;
			if (blocks[i].meshSlot != -1 && blockFlags[blocks[i].meshSlot * 2] == 1) {
				draw = false;
			}
			if (draw && blocks[i].isShown() && (blocks[i].health != 0 || blocks[i].fade != 0)) {
				glRenderer.bindTexture(sampleTextures[blocks[i].textureIndex]);
				if (blocks[i].fade > 0) {
					blocks[i].drawDying(glRenderer);
				} else {
					glRenderer.pushMatrix();
					glRenderer.currentMatrix().set(blocks[i].modelView);
				}
				blockModel.drawLevel(glRenderer, blocks[i].health, false);
				glRenderer.popMatrix();
			}
		}
		glRenderer.popDrawMode();
		if (overlayModel != null) {
			boolean blendEnabled = false;
			// The overlay's render state is set up once, at the first hidden block, and then
			// reused for the rest.
			for (int i = 0; i < blockCount; i++) {
				if (!blocks[i].isShown()) {
					glRenderer.pushMatrix();
					glRenderer.currentMatrix().set(blocks[i].modelView);
					if (!blendEnabled) {
						overlayModel.bindState(glRenderer);
						overlayModel.applyMaterial(glRenderer);
						overlayModel.bindTexturedVertices(glRenderer);
						overlayModel.unbindState(glRenderer);
						glRenderer.bindTexture(SpaceOut.overlayTexture);
						blendEnabled = true;
					}
					overlayModel.drawLevel(glRenderer, 0, false);
					glRenderer.popMatrix();
				}
			}
		}
		sheet.bindTexturedVertices(glRenderer);
		glRenderer.bindTexture(sheet.texture);
		glRenderer.pushDrawMode(0);
		// Every block except type 1 gets its sheet decoration, animated by the board's time.
		for (int i = 0; i < blockCount; i++) {
			if (blocks[i].type != 1) {
				blocks[i].drawSpecial(glRenderer, sheet, board.getTime());
			}
		}
		glRenderer.popDrawMode();
		unbindState(glRenderer);
	}

	@Override
	public final void release(Renderer glRenderer, boolean recursive) {
		super.release(glRenderer, recursive);
		blockModel.release(glRenderer, recursive);
		if (overlayModel != null) {
			overlayModel.release(glRenderer, recursive);
		}
		sheet.release(glRenderer, recursive);
	}

	/**
	 * Places the group on its orbit at the given angle. It saves the resulting position as the
	 * base position, so rebuild returns the group to this orbit point.
	 */
	public final void setOrbit(Vector2 center, float radius, float angle) {
		baseOrbitAngle = angle;
		orbitAngle = angle;
		orbitRadius = radius;
		orbitCenter.setFrom(center);
		updateOrbit();
		basePosition.set(position.getX(), position.getY());
	}

	/**
	 * Applies a blast at a world-space centre. Breakable blocks in reach are destroyed with score
	 * and knocked outward, and bombs within twice the reach detonate.
	 */
	protected final void collideBall(Vector2 center, Vector3 gravity, float radius) {
		if (!collidable) {
			return;
		}
		Matrix worldToLocal = Matrix.obtain();
		worldToLocal.setIdentity();
		applyTransform(worldToLocal);
		worldToLocal.invert();
		Vector2 localCenter = Vector2.obtain();
		localCenter.setTransformed(worldToLocal, center);
		Vector2 radiusPoint = Vector2.obtain(radius, 0);
		Vector2 origin = Vector2.obtain(0, 0);
		radiusPoint.transform(worldToLocal);
		origin.transform(worldToLocal);
		radiusPoint.subtract(origin);
		float localRadius = radiusPoint.length();
		radiusPoint.release();
		origin.release();
		worldToLocal.release();
		// Nothing is done when the blast does not reach the grid's box.
		if (localCenter.distanceSqToBox(minBound, maxBound) > localRadius * localRadius) {
			localCenter.release();
			return;
		}
		Vector2 blockPos = Vector2.obtain();
		Vector2 blockMin = Vector2.obtain();
		Vector2 blockMax = Vector2.obtain();
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				// The test box here reaches 2 units above and below each row, more than the
				// block's own 0.66 half-height.
				blockMin.set((float) col * 4 - 2, (float) row * 1.32f - 2);
				blockMax.set((float) col * 4 + 2, (float) row * 1.32f + 2);
				float distance = localCenter.distanceSqToBox(blockMin, blockMax);
				if (distance < localRadius * localRadius) {
					int index = columns * row + col;
					if (blocks[index].type == 1 && blocks[index].health > 0) {
						activeCount--;
						board.onBlockDestroyed(this, col, row);
						board.addBlockScore(blocks[index].health);
						blocks[index].destroy(true);
						blocks[index].onHit(gravity, this);
						blockPos.set(col * 4, row * 1.32f);
						blockPos.subtract(localCenter);
						blockPos.normalize();
						blocks[index].tumble.addImpulse(blockPos, 30);
						// Spin grows as the block nears the blast: distance 20 gives (100 - 20) *
						// 0.5 = 40, and distance 0 gives 50.
						float d = FloatMath.sqrt(distance);
						if (d > 100) {
							d = 100;
						}
						d = 100 - d;
						blocks[index].tumble.addSpin(2, d * 0.5f);
						removeFromBatch(index);
					} else {
						if (blocks[index].type == 3 && blocks[index].health == -1) {
							blocks[index].detonate();
							removeFromBatch(index);
						}
					}
				} else if (distance < localRadius * localRadius * 4) {
					int index = columns * row + col;
					if (blocks[index].type == 3 && blocks[index].health == -1) {
						blocks[index].detonate();
						removeFromBatch(index);
					}
				}
			}
		}
		blockMin.release();
		blockMax.release();
		blockPos.release();
		localCenter.release();
		// Runs once after all kills, so the clear trigger starts at most once per blast.
		checkEmpty();
	}

	public final void setPattern(String pattern) {
		// Read by rebuild: character i applies to block i in row-major order (index = columns *
		// row + col).
		layoutPattern = pattern;
	}

	/**
	 * Rebuilds every cell in a fixed order. The steps are generated fill, mirroring, deadly
	 * borders, pattern, queued overrides, frozen conversion, the one-time batch mesh, and then
	 * counts and slots. After that it resets pose and collidability. Each step overwrites what
	 * earlier ones set.
	 */
	public final void rebuild(boolean useGpuResources) {
		// Reseeding makes every rebuild with the same seed give the same layout and textures.
		random.setSeed(seed);
		if (blockTypes.length <= 6) {
			for (int i = 0; i < blockTypes.length; i++) {
				sampleTextures[i] = blockTypes[i];
			}
			sampleCount = blockTypes.length;
		} else {
			int picked = 0;
			// Picks six distinct types at random. blockTypes must contain at least six distinct
			// values, or this loop does not end.
			while (picked < 6) {
				int textureIndex = blockTypes[random.nextInt(blockTypes.length)];
				int sampleIndex = 0;
				while (sampleIndex < picked) {
					if (sampleTextures[sampleIndex] == textureIndex) {
						break;
					}
					sampleIndex++;
				}
				if (sampleIndex == picked) {
					sampleTextures[picked++] = textureIndex;
				}
			}
			sampleCount = 6;
		}
		int colEnd = columns;
		int rowEnd = rows;
		// With a symmetry flag, only half is generated (rounded up: 5 columns → 3), and the rest
		// is mirrored below.
		if ((flags & kSymmetricHorizontal) != 0) {
			colEnd = (colEnd + 1) >>> 1;
		}
		if ((flags & kSymmetricVertical) != 0) {
			rowEnd = (rowEnd + 1) >>> 1;
		}
		Vector2 centerPos = Vector2.obtain();
		float centerRow;
		float centerCol;
		// High nibble 0 centres the layout on the top row, 16 on the middle row, and anything else
		// on row 0. Low nibble 0 picks column 0, 1 the middle column, and anything else the last
		// column.
		if ((alignBits & 0xf0) == 0) {
			centerRow = rows - 1;
		} else if ((alignBits & 0xf0) == kAlignCenterHorizontal) {
			centerRow = ((float) rows - 1) * 0.5f;
		} else {
			centerRow = 0;
		}
		if ((alignBits & 0xf) == 0) {
			centerCol = 0;
		} else if ((alignBits & 0xf) == kAlignCenterVertical) {
			centerCol = ((float) columns - 1) * 0.5f;
		} else {
			centerCol = columns - 1;
		}
		float maxDist;
		// Radial distance is measured in cell units and the rect or hole distance in local units.
		// Each maxDist is the length of the full grid in those units.
		if ((flags & kSolidRadial) != 0) {
			centerPos.set(columns, rows);
			maxDist = centerPos.length();
			centerPos.set(centerCol, centerRow);
		} else if ((flags & kSolidRect) != 0 || (flags & kHoleInMiddle) != 0) {
			centerPos.set(columns * 4.0f, rows * 1.32f);
			maxDist = centerPos.length();
			centerPos.set(centerCol * 4.0f, centerRow * 1.32f);
		} else {
			centerPos.set(centerCol, centerRow);
			maxDist = columns > rows ? columns : rows;
		}
		Vector2 samplePos = Vector2.obtain();
		float sqrt2 = (float) Math.sqrt(2.0);
		for (int col = 0; col < colEnd; col++) {
			for (int row = 0; row < rowEnd; row++) {
				// The texture is drawn before the fill test, so each cell uses up exactly one
				// random number whether or not it is filled.
				int textureIndex = random.nextInt(sampleCount);
				float dist;
				if ((flags & kSolidRadial) != 0) {
					samplePos.set(col, row);
					samplePos.subtract(centerPos);
					dist = samplePos.length();
				} else if ((flags & kSolidRect) != 0 || (flags & kHoleInMiddle) != 0) {
					samplePos.set(col * 4.0f, row * 1.32f);
					samplePos.subtract(centerPos);
					dist = samplePos.length();
				} else {
					// Offsets are truncated to whole cells. For a centre at (0, 4) and cell (2,
					// 1): dx 2 and dy 3 give d1 ≈ -0.71 and d2 ≈ 3.54, so dist is 3.54, measured
					// against maxDist = max(columns, rows).
					int dx = (int) Math.abs(centerPos.getX() - col);
					int dy = (int) Math.abs(centerPos.getY() - row);
					float d1 = (dx - dy) / sqrt2;
					float d2 = (dx + dy) / sqrt2;
					if (d1 > d2) {
						dist = d1;
					} else {
						dist = d2;
					}
				}
				float frac = dist / maxDist;
				boolean filled;
				// Cells at or inside the threshold are filled. With kHoleInMiddle, only a ring
				// within 0.15 of the threshold is filled.
				if (frac <= threshold && ((flags & kHoleInMiddle) == 0 || frac >= threshold - 0.15f)) {
					filled = true;
				} else {
					filled = false;
				}
				if ((flags & kInvertLayout) != 0) {
					filled = !filled;
				}
				int health;
				if (filled) {
					// Nearer cells get more health: with maxHitLevel 3 and frac 0.25, 3 * 0.75 + 1
					// = 3.25 gives 3. The result is clamped to 1..4.
					health = (int) (maxHitLevel * (1.0f - frac) + 1.0f);
					if (health <= 0) {
						health = 1;
					}
					if (health > 4) {
						health = 4;
					}
				} else {
					health = 0;
				}
				int index = columns * row + col;
				blocks[index].health = health;
				blocks[index].textureIndex = textureIndex;
				blocks[index].type = 1;
			}
		}
		samplePos.release();
		centerPos.release();
		// Vertical mirroring runs first, so the horizontal pass copies whole columns, mirrored
		// rows included. A middle row or column copies onto itself.
		if ((flags & kSymmetricVertical) != 0) {
			for (int col = 0; col < colEnd; col++) {
				for (int row = 0; row < rowEnd; row++) {
					blocks[(rows - row - 1) * columns + col].copyFrom(blocks[columns * row + col]);
				}
			}
		}
		if ((flags & kSymmetricHorizontal) != 0) {
			for (int col = 0; col < colEnd; col++) {
				for (int row = 0; row < rows; row++) {
					blocks[columns * row + (columns - col - 1)].copyFrom(blocks[columns * row + col]);
				}
			}
		}
		// Border rows and columns become unbreakable type 2. kDoubleDeadly adds the next row in
		// only for the top and bottom borders.
		if ((flags & kTopDeadly) != 0) {
			for (int col = 0; col < columns; col++) {
				Block deadly = blocks[(rows - 1) * columns + col];
				deadly.type = 2;
				deadly.health = -1;
				if ((flags & kDoubleDeadly) != 0 && rows > 1) {
					deadly = blocks[(rows - 2) * columns + col];
					deadly.type = 2;
					deadly.health = -1;
				}
			}
		}
		if ((flags & kBottomDeadly) != 0) {
			for (int col = 0; col < columns; col++) {
				Block deadly = blocks[col];
				deadly.type = 2;
				deadly.health = -1;
				if ((flags & kDoubleDeadly) != 0 && rows > 1) {
					deadly = blocks[columns + col];
					deadly.type = 2;
					deadly.health = -1;
				}
			}
		}
		if ((flags & kLeftDeadly) != 0) {
			for (int row = 0; row < rows; row++) {
				Block deadly = blocks[columns * row];
				deadly.type = 2;
				deadly.health = -1;
			}
		}
		if ((flags & kRightDeadly) != 0) {
			for (int row = 0; row < rows; row++) {
				Block deadly = blocks[columns * row + columns - 1];
				deadly.type = 2;
				deadly.health = -1;
			}
		}
		if (layoutPattern != null) {
			// Only '0', 'B' and '=' change a block, and a short pattern touches only the first
			// cells.
			for (int i = 0; i < blocks.length; i++) {
				if (i < layoutPattern.length()) {
					char ch = layoutPattern.charAt(i);
					if (ch == '0') {
						blocks[i].clear();
					} else if (ch == 'B') {
						blocks[i].health = -1;
						blocks[i].type = 3;
					} else if (ch == '=') {
						blocks[i].health = -1;
						blocks[i].type = 2;
						blocks[i].textureIndex = -1;
					}
				}
			}
		}
		// Each queued block replaces the cell at its column and row, including its type and
		// health.
		for (int i = 0; i < pendingCount; i++) {
			int index = pendingBlocks[i].column + pendingBlocks[i].row * columns;
			blocks[index].copyFrom(pendingBlocks[i]);
		}
		if (frozen) {
			// After freeze, every type 2 block becomes type 7.
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i].type == 2) {
					blocks[i].type = 7;
				}
			}
		}
		// The batch is built only once, on the first rebuild with GPU resources. If allocation
		// fails, there is no batch and every block is drawn on its own.
		if (vertexBuffer == null && useGpuResources) {
			int blockCount = 0;
			for (int col = 0; col < columns; col++) {
				for (int row = 0; row < rows; row++) {
					int index = columns * row + col;
					if (blocks[index].isBreakable()) {
						blockCount++;
					}
				}
			}
			if (blockCount != 0) {
				// At most maxVisible (300) blocks get batch slots.
				if (blockCount > maxVisible) {
					blockCount = maxVisible;
				}
				boolean outOfMemory = false;
				try {
					allocVertexBuffer(blockModel.vertexCount * blockCount * 10);
				} catch (OutOfMemoryError e) {
					Log.message("Out of memory for block group model");
					vertexBuffer = null;
					outOfMemory = true;
				}
				if (!outOfMemory) {
					indicesPerBlock = blockModel.getIndicesPerBlock();
					batchIndices = new short[indicesPerBlock * blockCount];
					blockFlags = new byte[2 * blockCount];
					int activeIndex = 0;
					// Slots are handed out column by column, bottom row first. The slot loop below
					// walks the same order, so slot n there matches mesh n written here.
					for (int col = 0; col < columns; col++) {
						for (int row = 0; row < rows; row++) {
							int index = columns * row + col;
							if (blocks[index].isBreakable()) {
								if (activeIndex < blockCount) {
									// Mesh level is health - 1, at least 0.
									int meshIndex = blocks[index].health - 1;
									if (meshIndex < 0) {
										meshIndex = 0;
									}
									int dst = (blockModel.vertexCount * activeIndex) * 10;
									blockModel.writeBlock(vertexBuffer, dst, meshIndex, col * 4.0f, row * 1.32f, batchIndices, activeIndex, indicesPerBlock);
									activeIndex++;
								}
							}
						}
					}
					indexMultiBuffered = true;
					setIndexArray(batchIndices);
				}
			}
		}
		totalHits = 0;
		activeCount = 0;
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				int index = columns * row + col;
				if (blocks[index].isBreakable()) {
					int health = blocks[index].health;
					if (health < 0) {
						health = 0;
					}
					totalHits += health;
					// Breakable blocks beyond the batch, or without one, get meshSlot -1 but still
					// count toward activeCount.
					if (!useGpuResources || vertexBuffer == null || activeCount >= maxVisible) {
						blocks[index].meshSlot = -1;
					} else {
						blockFlags[activeCount * 2] = 1;
						blockFlags[activeCount * 2 + 1] = (byte) blocks[index].textureIndex;
						blocks[index].meshSlot = activeCount;
					}
					activeCount++;
				} else {
					blocks[index].meshSlot = -1;
				}
				blocks[index].reset();
				blocks[index].refresh();
			}
		}
		// Starting prevActiveCount at the fresh count lets checkEmpty fire once the count reaches
		// zero.
		prevActiveCount = activeCount;
		dirty = true;
		// Restores the stored pose. basePosition is the orbit point at baseOrbitAngle when
		// setOrbit was used.
		orbitAngle = baseOrbitAngle;
		setPosition(basePosition.getX(), basePosition.getY(), 2);
		setRotationZ(spinAngle);
		setUniformScale(scaleFactor);
		collidable = active;
	}

	public final void freeze() {
		// Read by rebuild, so it takes effect at the next rebuild.
		frozen = true;
	}

	public final void setScale(float scale) {
		// Stored so rebuild can reapply the scale.
		scaleFactor = scale;
		setUniformScale(scale);
	}

	private String layoutPattern;
	private int prevActiveCount = 0;
	private boolean frozen = false;
	private int clearTrigger = -1;
	/**
	 * Largest step count traceCollision has used.
	 */
	private int maxSteps = 0;
	private int maxVisible = 300;
	/**
	 * Texture ids per sample; a block's textureIndex selects one of these.
	 */
	private int[] sampleTextures = new int[6];
	private int sampleCount = 0;
	/**
	 * Per-sample index ranges for the batch, with one closing entry.
	 */
	private int[] sampleStarts = new int[7];
	/**
	 * True when batch membership changed and draw must regroup indices.
	 */
	private boolean dirty = false;
	/**
	 * Flag bits: 256 and 512 mirror vertically and horizontally; 1, 2, 4 and 8 make the bottom,
	 * left, right and top borders deadly; 32 and 16 pick the radial and rect distance; 128 makes a
	 * ring and 64 inverts the fill; 1024 doubles the top and bottom borders.
	 */
	private static final int kSymmetricVertical = 256;
	private static final int kSymmetricHorizontal = 512;
	private static final int kBottomDeadly = 1;
	private static final int kLeftDeadly = 2;
	private static final int kRightDeadly = 4;
	private static final int kTopDeadly = 8;
	private static final int kSolidRadial = 32;
	private static final int kHoleInMiddle = 128;
	private static final int kInvertLayout = 64;
	private static final int kSolidRect = 16;
	private static final int kDoubleDeadly = 1024;
	/**
	 * Values compared with the high nibble (16) and low nibble (1) of alignBits.
	 */
	private static final int kAlignCenterHorizontal = 16;
	private static final int kAlignCenterVertical = 1;

	public final void setClearTrigger(int id) {
		clearTrigger = id;
	}

	public final void addNormalBlock(int col, int row) {
		// Queued as type 1 with health 0, which collision tests treat as an empty cell.
		Block block = new Block(board, col, row);
		block.health = 0;
		block.textureIndex = -1;
		block.type = 1;
		pendingBlocks[pendingCount++] = block;
	}

	public final void addSwitchBlock(boolean on) {
		// Always lands at column 4, row 6. rebuild indexes it as 4 + 6 * columns, so the grid
		// needs at least 5 columns and 7 rows for it to land there.
		Block block = new Block(board, 4, 6);
		block.health = -1;
		block.textureIndex = -1;
		block.type = 4;
		block.rangeStart = 0;
		block.startOn = on;
		pendingBlocks[pendingCount++] = block;
	}

	public final void toggleCollidable() {
		// Also hides or shows the group, since draw skips it when not collidable. rebuild sets
		// collidable back from active.
		collidable = !collidable;
	}

	public final void orbit(float degrees) {
		// Angle in degrees, added to the current orbit angle.
		orbitAngle += degrees;
		updateOrbit();
	}

	public final void toggleLinkedBlocks(int id) {
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				int index = columns * row + col;
				// Flips every type 5 block whose linkId matches.
				if (blocks[index].type == 5 && blocks[index].linkId == id) {
					blocks[index].switched = !blocks[index].switched;
				}
			}
		}
	}

	public final void addTimedBlock(int id, int visible) {
		// Queued at cell (0, 0).
		Block block = new Block(board, 0, 0);
		block.health = -1;
		block.textureIndex = -1;
		block.type = 8;
		block.rangeStart = 0;
		block.rangeEnd = 1;
		block.linkId = id;
		block.linkValue = visible;
		block.startOn = false;
		block.rate = 10.0f;
		pendingBlocks[pendingCount++] = block;
	}

	public final int getSeed() {
		return seed;
	}

	public final void growScale(float delta) {
		// Changes the node's scale directly without touching scaleFactor, so the next rebuild
		// restores the stored scale.
		scale[0] += delta;
		scale[1] += delta;
		scale[2] += delta;
	}

	public final void toggleTimedBlocks(int id) {
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				int index = columns * row + col;
				if (blocks[index].type == 8 && blocks[index].linkId == id) {
					blocks[index].switched = !blocks[index].switched;
					// Each matching type 8 block flips and has its timer restarted at its rate.
					blocks[index].timer = blocks[index].rate;
				}
			}
		}
	}
}
