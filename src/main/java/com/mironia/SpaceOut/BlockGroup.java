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

import java.nio.Buffer;
import java.nio.ShortBuffer;

public final class BlockGroup extends SceneNode {
	protected LevelScene board;
	private int columns;
	private int rows;
	private BlockModel blockModel;
	private BlockModel overlayModel;
	private GridMesh renderState;
	private Vector2 minBound = new Vector2();
	private Vector2 maxBound = new Vector2();
	private Vector2 offsetVector = new Vector2();
	private float spinAngle = 0;
	private float scaleFactor = 1;
	private boolean active = true;
	private boolean collidable = true;
	private Block[] pendingBlocks = new Block[16];
	private int pendingCount = 0;
	private int[] blockTypes;
	private int seed;
	private SeededRandom random;
	private float threshold;
	private float maxHitLevel;
	private int flags;
	private int alignBits;
	public int totalHits;
	private Block[] blocks;
	private float rotationDeg = 0;
	private float baseRotation = 0;
	private Vector2 rotationOffset = new Vector2();
	private float rotationRadius = 0;
	private Vector3 transform2 = new Vector3();
	private int hitIndex;
	private float hitFraction;
	public int activeCount;
	private byte[] blockFlags;
	private short[] indexBuffer2;
	private int verticesPerBlock;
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
				// Blocks are stored row-major: index = columns*row + col.
				int index = this.columns * row + col;
				blocks[index] = new Block(board, col, row);
				addChild(blocks[index]);
			}
		}
		// Blocks sit at (col*4, row*1.32) with half extents 2 and 0.66, so this translation puts
		// the grid centre at the node origin.
		setTranslation(((float) columns - 1) * 2, ((float) this.rows - 1) * 0.66f, 0);
		transform2.copyFrom(translation);
		minBound.set(-2, -0.66f);
		maxBound.set((float) columns * 4 - 2, (float) this.rows * 1.32f - 0.66f);
		this.seed = seed;
		random = new SeededRandom(this.seed);
		this.threshold = threshold;
		this.maxHitLevel = maxHitLevel;
		this.flags = flags;
		float sx = (float) columns * 4;
		float sy = (float) this.rows * 1.32f;
		// Half the diagonal of a cols*4 by rows*1.32 by 4 box. Example: 5 by 10 gives sqrt(400 +
		// 174.24 + 16) / 2 = 12.15.
		radius = ((float) Math.sqrt(sx * sx + sy * sy + 4 * 4) / 2);
	}

	private boolean checkColumn(int col, float dist1, float dist2, float radius, float margin, Vector2 start,
			Vector2 end) {
		// the end point stops short of this edge, so the edges beyond it are not reached either
		if (dist2 > radius) {
			return true;
		}
		if (dist1 <= radius || dist2 > radius) {
			return false;
		}
		// Fraction of the path at which the circle first touches this edge. Example: dist1 3,
		// dist2 -1, radius 1 gives (3-1)/(3+1) = 0.5.
		float percent = (dist1 - radius) / (dist1 - dist2);
		if (percent >= hitFraction) {
			return false;
		}
		float y = start.getY() * (1.0f - percent) + end.getY() * percent;
		// Nearest row at the touch point. It may fall one outside the grid, so each index is
		// bounds-checked, and the rows above and below are also tried when the point lies within
		// margin of their shared edge.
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
		if (row > 0 && row <= rows && y - (blockY - 0.66f) < margin) {
			int index = (row - 1) * columns + col;
			if (blocks[index].health != 0) {
				hitFraction = percent;
				hitIndex = index;
				return true;
			}
		}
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

	private void doPristineUpdate(Buffer vertexBuffer, int sampleCount, int[] rowStarts,
			int blockCount, byte[] blockFlags, short[] indices, int verticesPerBlock) {
		// Regroups the slots still in the batch by texture sample: the indices of sample s go to
		// [rowStarts[s], rowStarts[s+1]).
		ShortBuffer dst = (ShortBuffer) vertexBuffer;
		dst.clear();
		int total = 0;
		for (int s = 0; s < sampleCount; s++) {
			rowStarts[s] = total;
			for (int b = 0; b < blockCount; b++) {
				if (blockFlags[b * 2] == 1 && blockFlags[b * 2 + 1] == s) {
					dst.put(indices, b * verticesPerBlock, verticesPerBlock);
					total += verticesPerBlock;
				}
			}
		}
		rowStarts[sampleCount] = total;
		dst.position(0);
	}

	private void updateRotation() {
		Vector2 temp = Vector2.obtain();
		// The angle is in degrees. 0 puts the group at rotationOffset plus (0, rotationRadius).
		temp.set(rotationRadius * (float) Math.sin(rotationDeg * 0.017453292f),
				rotationRadius * (float) Math.cos(rotationDeg * 0.017453292f));
		temp.add(rotationOffset);
		setPosition(temp.getX(), temp.getY());
		temp.release();
	}

	private void hideBlock(int index) {
		if (blocks[index].meshSlot != -1) {
			// The flags are pairs of (in batch, texture index) per slot. Zeroing the first byte
			// drops the block from the batch, and dirty makes the next draw rebuild the index
			// list.
			blockFlags[blocks[index].meshSlot * 2] = 0;
			dirty = true;
		}
	}

	private void checkEmpty() {
		// Fires only on the step from some blocks left to none, so the trigger runs once per
		// clear.
		if (activeCount <= 0 && prevActiveCount > 0 && watchedIndex >= 0) {
			board.startTrigger(watchedIndex);
		}
		prevActiveCount = activeCount;
	}

	public final float traceCollision(Actor actor, Vector2 direction, float movement,
			Vector2 hitNormal) {
		if (collidable == false) {
			return -1;
		}
		Vector2 start = Vector2.obtain();
		Vector2 end = Vector2.obtain();
		Matrix identity1 = Matrix.obtain();
		identity1.setIdentity();
		applyTransform(identity1);
		identity1.invert();
		Matrix identity2 = Matrix.obtain();
		identity2.set(identity1);
		start.setTransformed(identity2, actor.position);
		end.setTransformed(identity2, direction);
		Vector2 temp = Vector2.obtain();
		temp.set(movement, 0);
		Vector2 scratch = Vector2.obtain(0, 0);
		// Both points are mapped so the difference is the world length movement expressed in local
		// units, including any scale.
		temp.transform(identity2);
		scratch.transform(identity2);
		temp.subtract(scratch);
		float radius = temp.length();
		scratch.release();
		temp.setDifference(end, start);
		identity1.transpose();
		// Quick reject. The swept circle-box test runs only when both ends are more than twice the
		// radius from the grid bounds, and the trace leaves only if that test also misses.
		if (start.distanceSqToBox(minBound, maxBound) > radius * radius * 4
				&& end.distanceSqToBox(minBound, maxBound) > radius * radius * 4) {
			boolean collision = Intersect.sweepCircleBox(minBound, maxBound, start, end,
					radius) != -1;
			if (!collision) {
				end.release();
				start.release();
				identity1.release();
				identity2.release();
				temp.release();
				return -1;
			}
		}
		hitIndex = -1;
		hitFraction = Float.MAX_VALUE;
		float sqrt2over2 = FloatMath.sqrt(radius * radius * 0.5f);
		Vector2 position = Vector2.obtain();
		Vector2 boundMax = Vector2.obtain();
		Vector2 midpoint = Vector2.obtain();
		midpoint.setDifference(end, start);
		// Samples the path in pieces no longer than 0.4356. Example: length 2 gives ceil(4.59) = 5
		// steps. A zero-length path gives 0 steps and skips the loop.
		int steps = (int) FloatMath.ceil(midpoint.length() / 0.43560004f);
		if (steps > maxSteps) {
			maxSteps = steps;
		}
		float step = 1.0f / steps;
		float t = 0;
		boolean normalSet = false;
		for (int i = 0; i < steps; i++) {
			midpoint.setLerp(start, end, t);
			int x = Math.round(midpoint.getX() / 4.0f);
			int y = Math.round(midpoint.getY() / 1.32f);
			// In this pass hitFraction holds the smallest squared distance found, not a path
			// fraction. It is reset on every step, and set to 0 after a hit.
			hitFraction = Float.MAX_VALUE;
			// A 4 by 4 window of cells around the sample, from x-2 to x+1.
			for (int col = x - 2; col < x + 2; col++) {
				for (int row = y - 2; row < y + 2; row++) {
					if (col >= 0 && col < columns && row >= 0 && row < rows) {
						int index = columns * row + col;
						if (blocks[index].health != 0) {
							position.set((float) col * 4 - 2, (float) row * 1.32f - 0.66f);
							boundMax.set((float) col * 4 + 2, (float) row * 1.32f + 0.66f);
							float distance = midpoint.distanceSqToBox(position, boundMax);
							if (distance < radius * radius && distance < hitFraction) {
								hitFraction = distance;
								hitIndex = index;
								float blockX = col * 4.0f;
								float blockY = row * 1.32f;
								Vector2 velocity = actor.contactPoint;
								float dx = midpoint.getX() - blockX;
								float dy = midpoint.getY() - blockY;
								float sx = (dx < 0) ? -1.0f : 1.0f;
								float sy = (dy < 0) ? -1.0f : 1.0f;
								float ax = Math.abs(dx);
								float ay = Math.abs(dy);
								float nx = 0;
								float ny = 0;
								// 1.34 is the half width 2 minus the half height 0.66. Contacts
								// within it of the centre take the top or bottom normal. Beyond
								// it, the excess is compared with dy, so the block ends act like
								// square corners.
								if (ax < 1.3399999f) {
									ny = 1;
									velocity.set(midpoint.getX(),
											blockY + (0.66f + radius) * sy);
								} else if (ax - 1.3399999f > ay) {
									nx = 1;
									velocity.set(blockX + (2.0f + radius)
											* sx, midpoint.getY());
								} else {
									ny = 1;
									velocity.set(midpoint.getX(),
											blockY + (0.66f + radius) * sy);
								}
								hitNormal.set(nx * sx, ny * sy);
								hitNormal.scale(radius * 0.5f);
								// Places the reported hit point past the face by the radius plus
								// half the radius, along the normal.
								velocity.add(hitNormal);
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
		if (hitIndex != -1) {
			hitFraction = 0;
		}
		midpoint.release();
		position.release();
		boundMax.release();
		if (hitIndex == -1) {
			if (actor.velocity.getX() < 0) {
				for (int col = columns - 1; col >= 0; col--) {
					float colX = (float) col * 4 + 2;
					float d1 = start.getX() - colX;
					float d2 = end.getX() - colX;
					// Edge sweep, used only when the stepped pass found nothing. Columns are
					// scanned starting from the side the actor is moving toward, so the first edge
					// reached wins.
					if (checkColumn(col, d1, d2, radius, sqrt2over2, start, end)) {
						hitNormal.set(1, 0);
						break;
					}
				}
			} else {
				for (int col = 0; col < columns; col++) {
					float colX = (float) col * 4 - 2;
					float d1 = colX - start.getX();
					float d2 = colX - end.getX();
					if (checkColumn(col, d1, d2, radius, sqrt2over2, start, end)) {
						hitNormal.set(-1, 0);
						break;
					}
				}
			}
			boolean checked = true;
			// The row sweep also runs when the column sweep hit but the path is more vertical than
			// horizontal. checkRow keeps a hit only if it comes earlier than the current
			// hitFraction.
			if (hitIndex == -1 || Math.abs(temp.getY()) > Math.abs(temp.getX())) {
				checked = false;
			}
			if (!checked) {
				if (actor.velocity.getY() < 0) {
					for (int row = rows - 1; row >= 0; row--) {
						float rowY = (float) row * 1.32f + 0.66f;
						float d1 = start.getY() - rowY;
						float d2 = end.getY() - rowY;
						if (checkRow(row, d1, d2, radius, sqrt2over2, start, end)) {
							hitNormal.set(0, 1);
							break;
						}
					}
				} else {
					for (int row = 0; row < rows; row++) {
						float rowY = (float) row * 1.32f - 0.66f;
						float d1 = rowY - start.getY();
						float d2 = rowY - end.getY();
						if (checkRow(row, d1, d2, radius, sqrt2over2, start, end)) {
							hitNormal.set(0, -1);
							break;
						}
					}
				}
			}
		}
		boolean wasImpulsed = false;
		if (hitIndex != -1) {
			if (!normalSet) {
				actor.contactPoint.setLerp(start, end, hitFraction);
				Vector2 hitPos = Vector2.obtain();
				hitPos.setScaled(hitNormal, radius * 0.5f);
				actor.contactPoint.add(hitPos);
				hitPos.release();
			}
			// Measured in local space, before the normal is carried back into world units.
			if (hitNormal.dot(Vector2.UP) > 0.8f) {
				wasImpulsed = true;
			}
			hitNormal.transform(identity1);
			hitNormal.normalize();
		}
		temp.release();
		identity1.release();
		identity2.release();
		if (hitIndex != -1) {
			actor.launchPending = false;
			// Any hit removes the block from the batched mesh, so from now on it is drawn on its
			// own.
			hideBlock(hitIndex);
			// Breakable blocks trade health against actor power. Example: health 3 and power 5
			// leave health 0, power 2 and 3 points. Health 5 and power 2 leave health 3, power 0
			// and 2 points.
			if (blocks[hitIndex].health > 0 && blocks[hitIndex].type == 1) {
				int damage;
				if (blocks[hitIndex].health >= actor.power) {
					blocks[hitIndex].health -= actor.power;
					damage = actor.power;
					actor.power = 0;
				} else {
					actor.power -= blocks[hitIndex].health;
					damage = blocks[hitIndex].health;
					blocks[hitIndex].health = 0;
				}
				if (blocks[hitIndex].health <= 0) {
					activeCount--;
					blocks[hitIndex].setSolid(false);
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
				if (wasImpulsed) {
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

	public final void resetTransform() {
		active = false;
	}

	public final void setSpin(float spin) {
		spinAngle = spin;
		setRotationZ(spinAngle);
	}

	public final void setOffset2(float x, float y) {
		offsetVector.set(x, y);
		translateXY(offsetVector.getX(), offsetVector.getY());
	}

	public final void updateBlocks(float dt, float speed, Vector3 gravity) {
		Vector3 gravityScale = Vector3.obtain();
		gravityScale.setScaled(gravity, dt);
		Vector3 identity = Vector3.obtain();
		Vector3 localTransform = Vector3.obtain();
		for (int i = 0; i < blocks.length; i++) {
			blocks[i].update(dt, speed, gravityScale, this);
		}
		localTransform.release();
		gravityScale.release();
		identity.release();
	}

	public final void addFixedColumn(int row) {
		Block block = new Block(board, 0, row);
		block.health = -1;
		block.textureIndex = -1;
		block.type = 2;
		// pendingBlocks holds 16 entries, and every add call uses one of them.
		pendingBlocks[pendingCount++] = block;
	}

	public final void addFixedBlock(int col, int row) {
		Block block = new Block(board, col, row);
		block.health = -1;
		block.textureIndex = -1;
		block.type = 3;
		pendingBlocks[pendingCount++] = block;
	}

	public final void addMovingBlock(int startRow, int targetRow, int col1, float speed) {
		Block block = new Block(board, startRow, 0);
		block.health = -1;
		block.textureIndex = -1;
		block.type = 6;
		block.rangeStart = targetRow;
		block.rangeEnd = col1;
		block.startOn = false;
		block.rate = speed;
		pendingBlocks[pendingCount++] = block;
	}

	public final void setModels(BlockModel blockModel, BlockModel overlayModel, GridMesh renderState) {
		this.blockModel = blockModel;
		this.overlayModel = overlayModel;
		this.renderState = renderState;
	}

	@Override
	public final void draw(GlRenderer glRenderer) {
		if (!visible || !collidable) {
			return;
		}
		bindState(glRenderer);
		Vector3 sphereCenter = Vector3.obtain(0, 0, 0);
		// Bounding sphere. It is measured by transforming a point radius away from the centre, so
		// view scale is included in r.
		Vector3 sphereRadius = Vector3.obtain(radius, 0, 0);
		sphereCenter.add(transform2);
		sphereRadius.add(transform2);
		sphereRadius.transform(glRenderer.currentMatrix());
		sphereCenter.transform(glRenderer.currentMatrix());
		sphereRadius.subtract(sphereCenter);
		float r = sphereRadius.length();
		sphereRadius.release();
		boolean visible = graphics.isSphereVisible(sphereCenter, r);
		sphereCenter.release();
		if (!visible) {
			unbindState(glRenderer);
			return;
		}
		if (blockFlags != null) {
			if (dirty) {
				int blockCount = blockFlags.length / 2;
				doPristineUpdate(indexBuffer, sampleCount, rowStarts, blockCount, blockFlags,
						indexBuffer2, verticesPerBlock);
				indexDirty = true;
				dirty = false;
			}
			bindMultiTexturedVertices(glRenderer);
			glRenderer.pushDrawMode(4);
			glRenderer.setSecondaryTexture(renderState.textureId2);
			for (int i = 0; i < sampleCount; i++) {
				// rowStarts holds index ranges, one per texture sample: [rowStarts[i],
				// rowStarts[i+1]). An empty range is skipped. There are 7 entries for at most 6
				// samples.
				if (rowStarts[i] != rowStarts[i + 1]) {
					glRenderer.bindTexture(sampleIndices[i]);
					drawIndices(glRenderer, 4, rowStarts[i + 1] - rowStarts[i], rowStarts[i]);
				}
			}
			glRenderer.popDrawMode();
		}
		int blockCount = blocks.length;
		blockModel.bindMultiTexturedVertices(glRenderer);
		glRenderer.pushDrawMode(4);
		glRenderer.setSecondaryTexture(renderState.textureId2);
		// Blocks still in the batch (flag 1) were drawn above and are skipped here. The popMatrix
		// below pairs with a push on either branch.
		for (int i = 0; i < blockCount; i++) {
			boolean draw = true;
			if (blocks[i].meshSlot != -1 && blockFlags[blocks[i].meshSlot * 2] == 1) {
				draw = false;
			}
			if (draw && blocks[i].isShown() && (blocks[i].health != 0 || blocks[i].fade != 0)) {
				glRenderer.bindTexture(sampleIndices[blocks[i].textureIndex]);
				if (blocks[i].fade > 0) {
					blocks[i].drawDying(glRenderer);
				} else {
					glRenderer.pushMatrix();
					glRenderer.currentMatrix().set(blocks[i].matrix);
				}
				blockModel.drawLevel(glRenderer, blocks[i].health, false);
				glRenderer.popMatrix();
			}
		}
		glRenderer.popDrawMode();
		if (overlayModel != null) {
			boolean blendEnabled = false;
			for (int i = 0; i < blockCount; i++) {
				if (!blocks[i].isShown()) {
					glRenderer.pushMatrix();
					glRenderer.currentMatrix().set(blocks[i].matrix);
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
		renderState.bindTexturedVertices(glRenderer);
		glRenderer.bindTexture(renderState.textureId2);
		glRenderer.pushDrawMode(0);
		for (int i = 0; i < blockCount; i++) {
			if (blocks[i].type != 1) {
				blocks[i].drawSpecial(glRenderer, renderState, board.getTime());
			}
		}
		glRenderer.popDrawMode();
		unbindState(glRenderer);
	}

	@Override
	public final void release(Renderer glRenderer, boolean visible) {
		super.release(glRenderer, visible);
		blockModel.release(glRenderer, visible);
		if (overlayModel != null) {
			overlayModel.release(glRenderer, visible);
		}
		renderState.release(glRenderer, visible);
	}

	public final void setTilt(Vector2 center, float radius, float angle) {
		// The angle is kept as the base that rebuild restores.
		baseRotation = angle;
		rotationDeg = angle;
		rotationRadius = radius;
		rotationOffset.setFrom(center);
		updateRotation();
		offsetVector.set(position.getX(), position.getY());
	}

	protected final void collideBall(Vector2 center, Vector3 gravity, float radius) {
		if (!collidable) {
			return;
		}
		Matrix identity = Matrix.obtain();
		identity.setIdentity();
		applyTransform(identity);
		identity.invert();
		Vector2 localCenter = Vector2.obtain();
		localCenter.setTransformed(identity, center);
		Vector2 sphereMin = Vector2.obtain(radius, 0);
		Vector2 sphereMax = Vector2.obtain(0, 0);
		sphereMin.transform(identity);
		sphereMax.transform(identity);
		sphereMin.subtract(sphereMax);
		float radius2 = sphereMin.length();
		sphereMin.release();
		sphereMax.release();
		identity.release();
		if (localCenter.distanceSqToBox(minBound, maxBound) > radius2 * radius2) {
			localCenter.release();
			return;
		}
		Vector2 blockPos = Vector2.obtain();
		Vector2 blockMin = Vector2.obtain();
		Vector2 blockMax = Vector2.obtain();
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				// The test box is ±2 on both axes, taller than a block's half height of 0.66.
				blockMin.set((float) col * 4 - 2, (float) row * 1.32f - 2);
				blockMax.set((float) col * 4 + 2, (float) row * 1.32f + 2);
				float distance = localCenter.distanceSqToBox(blockMin, blockMax);
				if (distance < radius2 * radius2) {
					int index = columns * row + col;
					// A breakable block within the radius is destroyed outright and scores its
					// remaining health.
					if (blocks[index].type == 1 && blocks[index].health > 0) {
						activeCount--;
						board.onBlockDestroyed(this, col, row);
						board.addBlockScore(blocks[index].health);
						blocks[index].setSolid(true);
						blocks[index].onHit(gravity, this);
						blockPos.set(col * 4, row * 1.32f);
						blockPos.subtract(localCenter);
						blockPos.normalize();
						blocks[index].spinner.addImpulse(blockPos, 30);
						// Spin grows as the block gets closer, with the distance clamped to 100.
						// Example: distance 10 adds spin 45.
						float d = FloatMath.sqrt(distance);
						if (d > 100) {
							d = 100;
						}
						d = 100 - d;
						blocks[index].spinner.addSpin(2, d * 0.5f);
						hideBlock(index);
					} else {
						if (blocks[index].type == 3 && blocks[index].health == -1) {
							blocks[index].detonate();
							hideBlock(index);
						}
					}
				} else if (distance < radius2 * radius2 * 4) {
					int index = columns * row + col;
					if (blocks[index].type == 3 && blocks[index].health == -1) {
						blocks[index].detonate();
						hideBlock(index);
					}
				}
			}
		}
		blockMin.release();
		blockMax.release();
		blockPos.release();
		localCenter.release();
		// activeCount may drop several times here, but the trigger is checked once at the end.
		checkEmpty();
	}

	public final void setPattern(String pattern) {
		layoutPattern = pattern;
	}

	public final void rebuild(boolean useGpuResources) {
		// Reseeding makes every rebuild produce the same layout for the same seed.
		random.setSeed(seed);
		if (blockTypes.length <= 6) {
			for (int i = 0; i < blockTypes.length; i++) {
				sampleIndices[i] = blockTypes[i];
			}
			sampleCount = blockTypes.length;
		} else {
			int picked = 0;
			// Picks six distinct types at random. blockTypes must contain at least six distinct
			// values, or this loop does not end.
			while (picked < 6) {
				int type = blockTypes[random.nextInt(blockTypes.length)];
				int sampleIndex = 0;
				while (sampleIndex < picked) {
					if (sampleIndices[sampleIndex] == type) {
						break;
					}
					sampleIndex++;
				}
				if (sampleIndex == picked) {
					sampleIndices[picked++] = type;
				}
			}
			sampleCount = 6;
		}
		int colEnd = columns;
		int rowEnd = rows;
		if ((flags & kSymmetricHorizontal) != 0) {
			// With symmetry only the first half, rounded up, is generated and then mirrored.
			// Example: 5 columns give 3.
			colEnd = (colEnd + 1) >>> 1;
		}
		if ((flags & kSymmetricVertical) != 0) {
			rowEnd = (rowEnd + 1) >>> 1;
		}
		Vector2 centerPos = Vector2.obtain();
		float centerX;
		float centerY;
		// centerX holds a row coordinate and centerY a column coordinate. They are placed back
		// into (col, row) order when set on centerPos.
		if ((alignBits & 0xf0) == 0) {
			centerX = rows - 1;
		} else if ((alignBits & 0xf0) == kAlignCenterHorizontal) {
			centerX = ((float) rows - 1) * 0.5f;
		} else {
			centerX = 0;
		}
		if ((alignBits & 0xf) == 0) {
			centerY = 0;
		} else if ((alignBits & 0xf) == kAlignCenterVertical) {
			centerY = ((float) columns - 1) * 0.5f;
		} else {
			centerY = columns - 1;
		}
		float maxDist;
		if ((flags & kSolidRadial) != 0) {
			centerPos.set(columns, rows);
			maxDist = centerPos.length();
			centerPos.set(centerY, centerX);
		} else if ((flags & kSolidRect) != 0 || (flags & kHoleInMiddle) != 0) {
			centerPos.set(columns * 4.0f, rows * 1.32f);
			maxDist = centerPos.length();
			centerPos.set(centerY * 4.0f, centerX * 1.32f);
		} else {
			centerPos.set(centerY, centerX);
			maxDist = columns > rows ? columns : rows;
		}
		Vector2 samplePos = Vector2.obtain();
		float sqrt2 = (float) Math.sqrt(2.0);
		for (int col = 0; col < colEnd; col++) {
			for (int row = 0; row < rowEnd; row++) {
				int type = random.nextInt(sampleCount);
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
					// dx and dy are never negative, so d2 is never below d1 and dist is
					// (dx+dy)/sqrt2. Example: dx 2, dy 1 gives 2.12.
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
				boolean inHole;
				// With kHoleInMiddle, only a ring from threshold-0.15 up to threshold is filled.
				if (frac <= threshold && ((flags & kHoleInMiddle) == 0 || frac >= threshold - 0.15f)) {
					inHole = true;
				} else {
					inHole = false;
				}
				if ((flags & kInvertLayout) != 0) {
					inHole = !inHole;
				}
				int health;
				if (inHole) {
					// Blocks nearer the centre get more health, clamped to 1..4. Example:
					// maxHitLevel 4 and frac 0.5 give 3.
					health = (int) (1.0f * maxHitLevel * (1.0f - frac) + 1.0f);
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
				blocks[index].textureIndex = type;
				blocks[index].type = 1;
			}
		}
		samplePos.release();
		centerPos.release();
		if ((flags & kSymmetricVertical) != 0) {
			for (int col = 0; col < colEnd; col++) {
				for (int row = 0; row < rowEnd; row++) {
					blocks[(rows - row - 1) * columns + col].copyFrom(blocks[columns * row + col]);
				}
			}
		}
		// Horizontal mirroring covers every row, so it also copies rows that vertical mirroring
		// filled in.
		if ((flags & kSymmetricHorizontal) != 0) {
			for (int col = 0; col < colEnd; col++) {
				for (int row = 0; row < rows; row++) {
					blocks[columns * row + (columns - col - 1)].copyFrom(blocks[columns * row + col]);
				}
			}
		}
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
			for (int i = 0; i < blocks.length; i++) {
				// Characters map to blocks in row-major index order, starting from row 0. Blocks
				// past the pattern's length are left alone.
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
		// Pending blocks are applied last and override the generated layout, edges and pattern.
		for (int i = 0; i < pendingCount; i++) {
			int index = pendingBlocks[i].column + pendingBlocks[i].row * columns;
			blocks[index].copyFrom(pendingBlocks[i]);
		}
		if (frozen) {
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i].type == 2) {
					blocks[i].type = 7;
				}
			}
		}
		// The buffer is built only on the first GPU rebuild. Later rebuilds reuse it along with
		// its fixed slot count.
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
				if (blockCount > maxVisible) {
					blockCount = maxVisible;
				}
				boolean outOfMemory = false;
				try {
					// 10 values per vertex, matching the dst stride used in writeBlock.
					allocVertexBuffer(blockModel.vertexCount * blockCount * 10);
				} catch (OutOfMemoryError e) {
					Log.message("Out of memory for block group model");
					vertexBuffer = null;
					outOfMemory = true;
				}
				if (!outOfMemory) {
					verticesPerBlock = blockModel.getIndicesPerBlock();
					indexBuffer2 = new short[verticesPerBlock * blockCount];
					blockFlags = new byte[2 * blockCount];
					int activeIndex = 0;
					// This loop must walk columns and rows in the same order as the slot loop
					// below, so that slot N's flags describe the block written at activeIndex N.
					for (int col = 0; col < columns; col++) {
						for (int row = 0; row < rows; row++) {
							int index = columns * row + col;
							if (blocks[index].isBreakable()) {
								if (activeIndex < blockCount) {
									// Mesh level is health-1, floored at 0 for health 0 or -1.
									int meshIndex = blocks[index].health - 1;
									if (meshIndex < 0) {
										meshIndex = 0;
									}
									int dst = (blockModel.vertexCount * activeIndex) * 10;
									blockModel.writeBlock(vertexBuffer, dst, meshIndex, col * 4.0f, row * 1.32f, indexBuffer2, activeIndex, verticesPerBlock);
									activeIndex++;
								}
							}
						}
					}
					indexMultiBuffered = true;
					setIndexArray(indexBuffer2);
				}
			}
		}
		totalHits = 0;
		activeCount = 0;
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				int index = columns * row + col;
				// Breakable blocks get batch slots in column-major order up to maxVisible. Blocks
				// past that, or any block when there is no vertex buffer, get slot -1 and are
				// drawn one at a time.
				if (blocks[index].isBreakable()) {
					int health = blocks[index].health;
					if (health < 0) {
						health = 0;
					}
					totalHits += health;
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
		prevActiveCount = activeCount;
		dirty = true;
		rotationDeg = baseRotation;
		setPosition(offsetVector.getX(), offsetVector.getY(), 2);
		setRotationZ(spinAngle);
		setUniformScale(scaleFactor);
		// resetTransform clears active, so after this the group is neither collidable nor drawn.
		collidable = active;
	}

	public final void freeze() {
		frozen = true;
	}

	public final void setScale(float scale) {
		scaleFactor = scale;
		setUniformScale(scale);
	}

	private String layoutPattern;
	private int prevActiveCount = 0;
	private boolean frozen = false;
	private int watchedIndex = -1;
	private int maxSteps = 0;
	private int maxVisible = 300;
	private int[] sampleIndices = new int[6];
	private int sampleCount = 0;
	private int[] rowStarts = new int[7];
	private boolean dirty = false;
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
	private static final int kAlignCenterHorizontal = 16;
	private static final int kAlignCenterVertical = 1;

	public final void setWatchedIndex(int id) {
		watchedIndex = id;
	}

	public final void addNormalBlock(int col, int row) {
		Block block = new Block(board, col, row);
		block.health = 0;
		block.textureIndex = -1;
		block.type = 1;
		pendingBlocks[pendingCount++] = block;
	}

	public final void addSwitchBlock(boolean on) {
		Block block = new Block(board, 4, 6);
		block.health = -1;
		block.textureIndex = -1;
		block.type = 4;
		block.rangeStart = 0;
		block.startOn = on;
		pendingBlocks[pendingCount++] = block;
	}

	public final void togglePaused() {
		collidable = !collidable;
	}

	public final void rotate(float degrees) {
		rotationDeg += degrees;
		updateRotation();
	}

	public final void toggleLinkedBlocks(int id) {
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				int index = columns * row + col;
				if (blocks[index].type == 5 && blocks[index].linkId == id) {
					blocks[index].switched = !blocks[index].switched;
				}
			}
		}
	}

	public final void addLinkedBlock(int id, int visible) {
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

	public final void shiftOffset(float delta) {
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
					// Each toggle restarts the timer at the block's rate.
					blocks[index].timer = blocks[index].rate;
				}
			}
		}
	}
}
