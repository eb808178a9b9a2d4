/*
 * Holds the registry, name, title and saucer value each level passes in; subclasses override build
 * to assemble and return a new LevelScene for a renderer and level number.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

abstract class LevelFactory
{
  private LevelRegistry owner;
  protected String name;
  protected String title;
  protected int saucerTier;
  
  protected LevelFactory(LevelRegistry registry, String name, String title, int saucerTier)
  {
    this.owner = registry;
    this.name = name;
    this.title = title;
    this.saucerTier = saucerTier;
  }
  
  protected abstract LevelScene build(GlRenderer renderer, int levelNumber);
}
