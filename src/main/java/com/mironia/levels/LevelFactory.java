package com.mironia.levels;

import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Base for one level layout. build returns a new scene on each call in every layout shown.
 */
abstract class LevelFactory
{
  /**
   * Private, so subclasses that need the registry keep their own reference.
   */
  private LevelRegistry owner;
  protected String name;
  protected String title;
  protected int timeLimit;
  
  protected LevelFactory(LevelRegistry paramLevelRegistry, String paramString1, String paramString2, int paramInt)
  {
    this.owner = paramLevelRegistry;
    this.name = paramString1;
    this.title = paramString2;
    this.timeLimit = paramInt;
  }
  
  protected abstract LevelScene build(GlRenderer paramGlRenderer, int paramInt);
}
