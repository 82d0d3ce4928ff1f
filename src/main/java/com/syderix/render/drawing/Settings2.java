/*
 * Plain holder for drawing settings: a mode from the MODE_ constants, x and y scale factors, an
 * offset, a variant and an enabled flag, each with an accessor.
 */
package com.syderix.render.drawing;

public class Settings2 {
  public static final int MODE_FILL = 4;
  public static final int MODE_FIXED = 1;
  public static final int MODE_HEIGHT = 3;
  public static final int MODE_NONE = 0;
  public static final int MODE_WIDTH = 2;
  public static final int SIDE_END = 1;
  public static final int SIDE_START = 0;
  /**
   * Static, so one value is shared by every instance. Symbol reads it at the start of several
   * methods, and layoutContent can raise it.
   */
  public static int counter;
  private boolean enabled = false;
  private int mode = 0;
  private float offset = 0.0f;
  private float scaleX = 1.0f;
  private float scaleY = 1.0f;
  private int variant = 0;

  public int getMode() {
    return this.mode;
  }

  public float getScaleX() {
    return this.scaleX;
  }

  public float getScaleY() {
    return this.scaleY;
  }

  public int getVariant() {
    return this.variant;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public float getOffset() {
    return this.offset;
  }

  public void setEnabled(boolean z) {
    this.enabled = z;
  }

  /**
   * Sets mode 4 (MODE_FILL) and stores the ratio in scaleY, leaving scaleX untouched.
   */
  public void setFillMode(float f) {
    this.mode = 4;
    this.scaleY = f;
  }

  public void setHeightMode(float fillHeightRatio) {
    this.mode = 3;
    this.scaleY = fillHeightRatio;
  }

  public void setWidthMode(float fillWidthRatio) {
    this.mode = 2;
    this.scaleY = fillWidthRatio;
  }

  public void setScaleX(float f) {
    this.scaleX = f;
  }

  public void setScaleY(float f) {
    this.scaleY = f;
  }

  public void setVariant(int variant) {
    this.variant = variant;
  }

  public void setMode(int drawMode) {
    this.mode = drawMode;
  }

  public void setOffset(float f) {
    this.offset = f;
  }
}
