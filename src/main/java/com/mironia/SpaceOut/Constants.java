/*
 * Maps the names that level and game code use onto a small set of drawables, so many names are
 * aliases of one resource id. Code sees only the int, so two names that share a drawable can't be
 * told apart: SQUARE_ARENA equals SCENE_STYLE, and SHAPE_M equals BLOCK_RED. The FIELD_ values are
 * plain kinds, not resource ids.
 */
package com.mironia.SpaceOut;

import com.mironia.SpaceOutFull.R;

/**
 * Resource ids named by the game and the levels. Nearly all are textures: the wall textures of a
 * LevelScene, the block textures of a BlockGroup, and the effect and HUD textures. Several names share
 * one drawable. SHAPE_H, STANDARD_TEXTURE, BLOCK_STYLE_04 and BLOCK_STYLE_23 serve as walls and as blocks.
 * BLOCK_STYLE_01..22 hold ten distinct textures, so BlockGroup can always pick six distinct types.
 */
public final class Constants {
    // Effects, the ball and the HUD
    public static final int GLOW_TEXTURE = R.drawable.glow;
    public static final int DANGER_PIP = R.drawable.danger_pip;
    public static final int RESULT_ICON = R.drawable.result_icon;
    public static final int TRAIL_TEXTURE = R.drawable.trail;
    public static final int SHOCK_TEXTURE = R.drawable.shock;
    public static final int THRUSTER_TEXTURE = R.drawable.thruster;
    public static final int BALL_TEXTURE = R.drawable.ball;
    public static final int MESH_STYLE = R.drawable.block_mesh;

    // Arena wall textures
    public static final int SQUARE_ARENA = R.drawable.wall_steel;
    /**
     * Like SQUARE_ARENA above, every wall name is one of only four drawables (steel, night, stone,
     * moss), so a theme that swaps one name for another of the same drawable looks no different.
     */
    public static final int RADIAL_ARENA = R.drawable.wall_night;
    public static final int SCENE_STYLE = R.drawable.wall_steel;
    public static final int SCENE_STYLE_STEP = R.drawable.wall_stone;
    public static final int SCENE_STYLE_OPEN = R.drawable.wall_moss;
    public static final int SCENE_STYLE_CLOSED = R.drawable.wall_night;
    public static final int SCENE_STYLE_CHAIN = R.drawable.wall_stone;
    public static final int SCENE_STYLE_SPINNER = R.drawable.wall_moss;
    public static final int SCENE_STYLE_CIRCLE = R.drawable.wall_night;
    public static final int SCENE_STYLE_ZIGZAG = R.drawable.wall_stone;
    public static final int THEME_PANEL = R.drawable.wall_steel;
    public static final int THEME_RING = R.drawable.wall_night;
    public static final int THEME_BOX = R.drawable.wall_stone;
    public static final int THEME_CROSS = R.drawable.wall_moss;
    public static final int MODE_STANDARD = R.drawable.wall_steel;
    public static final int MODE_ALTERNATE = R.drawable.wall_night;
    public static final int ALTERNATE_TEXTURE = R.drawable.wall_moss;
    public static final int BACKGROUND_DEFAULT = R.drawable.wall_steel;
    public static final int BACKGROUND_TOWER = R.drawable.wall_stone;
    public static final int BACKGROUND_TALL = R.drawable.wall_night;
    public static final int STYLE_ROTATING = R.drawable.wall_moss;
    public static final int STYLE_EATING = R.drawable.wall_stone;
    public static final int STYLE_STACKED = R.drawable.wall_steel;
    public static final int levelStyle = R.drawable.wall_night;
    /**
     * SHAPE_UPPER_K and SHAPE_B are walls, unlike the other SHAPE_ names, which are block
     * textures.
     */
    public static final int SHAPE_UPPER_K = R.drawable.wall_moss;
    public static final int SHAPE_B = R.drawable.wall_stone;

    // Block textures
    public static final int BLOCK_RED = R.drawable.block_red;
    /**
     * With BLOCK_RED above, the ten colour names are the ten distinct block drawables; every other
     * block name below reuses one of them.
     */
    public static final int BLOCK_ORANGE = R.drawable.block_orange;
    public static final int BLOCK_YELLOW = R.drawable.block_yellow;
    public static final int BLOCK_GREEN = R.drawable.block_green;
    public static final int BLOCK_CYAN = R.drawable.block_cyan;
    public static final int BLOCK_BLUE = R.drawable.block_blue;
    public static final int BLOCK_PURPLE = R.drawable.block_purple;
    public static final int BLOCK_PINK = R.drawable.block_pink;
    public static final int BLOCK_WHITE = R.drawable.block_white;
    public static final int BLOCK_GREY = R.drawable.block_grey;
    /**
     * BLOCK_STYLE_n uses colour (n - 1) mod 10 in the order of the colour names above, so
     * BLOCK_STYLE_14 is green and 21 repeats red; BLOCK_STYLE_23 breaks the cycle and is grey.
     */
    public static final int BLOCK_STYLE_01 = R.drawable.block_red;
    public static final int BLOCK_STYLE_02 = R.drawable.block_orange;
    public static final int BLOCK_STYLE_03 = R.drawable.block_yellow;
    public static final int BLOCK_STYLE_04 = R.drawable.block_green;
    public static final int BLOCK_STYLE_05 = R.drawable.block_cyan;
    public static final int BLOCK_STYLE_06 = R.drawable.block_blue;
    public static final int BLOCK_STYLE_07 = R.drawable.block_purple;
    public static final int BLOCK_STYLE_08 = R.drawable.block_pink;
    public static final int BLOCK_STYLE_09 = R.drawable.block_white;
    public static final int BLOCK_STYLE_10 = R.drawable.block_grey;
    public static final int BLOCK_STYLE_11 = R.drawable.block_red;
    public static final int BLOCK_STYLE_12 = R.drawable.block_orange;
    public static final int BLOCK_STYLE_13 = R.drawable.block_yellow;
    public static final int BLOCK_STYLE_14 = R.drawable.block_green;
    public static final int BLOCK_STYLE_15 = R.drawable.block_cyan;
    public static final int BLOCK_STYLE_16 = R.drawable.block_blue;
    public static final int BLOCK_STYLE_17 = R.drawable.block_purple;
    public static final int BLOCK_STYLE_18 = R.drawable.block_pink;
    public static final int BLOCK_STYLE_19 = R.drawable.block_white;
    public static final int BLOCK_STYLE_20 = R.drawable.block_grey;
    public static final int BLOCK_STYLE_21 = R.drawable.block_red;
    public static final int BLOCK_STYLE_22 = R.drawable.block_orange;
    public static final int BLOCK_STYLE_23 = R.drawable.block_grey;
    /**
     * BLOCK_TYPE_PRIMARY and BLOCK_STYLE_01 are the same id, as are fixedBlockType, BLOCK_STYLE_23
     * and SHAPE_H, so a lookup keyed on these ids merges them.
     */
    public static final int BLOCK_TYPE_DEFAULT = R.drawable.block_blue;
    public static final int BLOCK_TYPE_PRIMARY = R.drawable.block_red;
    public static final int BLOCK_TYPE_SECONDARY = R.drawable.block_yellow;
    public static final int RING_BLOCK_TYPE = R.drawable.block_cyan;
    public static final int fixedBlockType = R.drawable.block_grey;
    /**
     * The SHAPE_ block names cover seven distinct colours, all but blue, white and pink.
     */
    public static final int SHAPE_M = R.drawable.block_red;
    public static final int SHAPE_L = R.drawable.block_orange;
    public static final int SHAPE_K = R.drawable.block_yellow;
    public static final int SHAPE_I = R.drawable.block_green;
    public static final int SHAPE_E = R.drawable.block_cyan;
    public static final int SHAPE_N = R.drawable.block_purple;
    public static final int SHAPE_H = R.drawable.block_grey;
    /**
     * STANDARD_TEXTURE (white) and ACCENT_TEXTURE (pink) share their drawables only with the
     * matching colour and style names.
     */
    public static final int STANDARD_TEXTURE = R.drawable.block_white;
    public static final int ACCENT_TEXTURE = R.drawable.block_pink;

    // Burst kinds (Burst): a heavy field pulls balls towards it, a light one pushes them away.
    public static final int FIELD_HEAVY = 0;
    public static final int FIELD_LIGHT = 1;
    /**
     * BURST_KIND and EFFECT_STYLE alias the two kinds. Burst only tests kind == FIELD_LIGHT, so
     * every value other than 1 acts as a heavy, pulling field.
     */
    public static final int BURST_KIND = FIELD_LIGHT;
    public static final int EFFECT_STYLE = FIELD_HEAVY;

    private Constants() {
    }
}
