/*
 * An empty final class with no fields or methods.
 */
package com.mironia.SpaceOut;

public final class Reserved {
}
