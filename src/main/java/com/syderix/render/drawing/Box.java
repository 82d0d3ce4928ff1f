/*
 * Mutable rectangle with a colour, stored as float bounds but read back as truncated ints.
 * Position setters move the box and keep its size. Size setters move only the right or bottom
 * edge.
 */
package com.syderix.render.drawing;

import android.graphics.RectF;

import com.onbarcode.barcode.android.AndroidColor;

public class Box {
  private RectF bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
  public AndroidColor color = AndroidColor.white;

  public Box() {
  }

  public Box(int i, int i2, int i3, int i4) {
    // The last two arguments are width and height, not right and bottom, so Box(5, 10, 20, 30)
    // spans x 5 to 25 and y 10 to 40.
    this.bounds = new RectF((float) i, (float) i2, (float) (i3 + i), (float) (i2 + i4));
    this.color = AndroidColor.white;
  }

  public Box(AndroidColor androidColor) {
    this.color = androidColor;
  }

  /**
   * The cast truncates, so a height of 2.9 reads as 2.
   */
  public int getHeight() {
    return (int) this.bounds.height();
  }

  public int getLeft() {
    return (int) this.bounds.left;
  }

  public int getTop() {
    return (int) this.bounds.top;
  }

  public int getWidth() {
    return (int) this.bounds.width();
  }

  public void setHeight(float f) {
    this.bounds.bottom = this.bounds.top + f;
  }

  public void setHeight(int i) {
    this.bounds.bottom = this.bounds.top + ((float) i);
  }

  public void setLeft(float f) {
    float width = this.bounds.width();
    this.bounds.left = f;
    this.bounds.right = width + f;
  }

  public void setLeft(int i) {
    float width = this.bounds.width();
    this.bounds.left = (float) i;
    this.bounds.right = ((float) i) + width;
  }

  public void setTop(float f) {
    float height = this.bounds.height();
    this.bounds.top = f;
    this.bounds.bottom = height + f;
  }

  public void setTop(int i) {
    float height = this.bounds.height();
    this.bounds.top = (float) i;
    this.bounds.bottom = ((float) i) + height;
  }

  public void setWidth(float f) {
    this.bounds.right = this.bounds.left + f;
  }

  public void setWidth(int i) {
    this.bounds.right = this.bounds.left + ((float) i);
  }

  /**
   * Returns the live RectF, so changes made through it move this box.
   */
  public RectF getBounds() {
    return this.bounds;
  }
}
