/*
 * Unlike a real driver, calls draw nothing and keep no state: int queries give 0, boolean ones
 * false, and textures and buffers share one counter that never reuses a deleted name.
 */
package com.mironia.Z3DLib.stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's OpenGL ES 1.1 driver, for running the engine where no GPU is (tests,
 * the start command). It is a whole GL11 made with java.lang.reflect.Proxy: glGen* hand out fresh
 * names, glGetError answers no error, glGetString a short name, and every other call does nothing.
 * A listener, when set, sees every call with its arguments.
 */
public final class StandInGL implements InvocationHandler
{
  /** Sees each GL call made on the stand-in. */
  public interface Listener
  {
    void onCall(String name, Object[] args);
  }

  private int nextName = 1;
  private final Listener listener;

  private StandInGL(Listener listener)
  {
    this.listener = listener;
  }

  public static GL11 create()
  {
    return create(null);
  }

  public static GL11 create(Listener listener)
  {
    return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
        new StandInGL(listener));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args)
  {
    String name = method.getName();
    if (method.getDeclaringClass() == Object.class) {
      if (name.equals("equals")) return proxy == args[0];
      if (name.equals("hashCode")) return System.identityHashCode(proxy);
      return "StandInGL";
    }
    if (name.startsWith("glGen")) {
      int count = (Integer) args[0];
      for (int i = 0; i < count; i++) {
        if (args[1] instanceof int[]) ((int[]) args[1])[(Integer) args[2] + i] = nextName++;
        else ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, nextName++);
      }
    }
    if (listener != null) listener.onCall(name, args);
    if (name.equals("glGetString")) return "StandInGL";
    Class<?> type = method.getReturnType();
    if (type == int.class) return 0;
    if (type == boolean.class) return false;
    return null;
  }
}
