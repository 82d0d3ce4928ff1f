/*
 * Fills a rectangle in the box colour, and adds a shift so that bounds stored relative to a parent
 * land at canvas coordinates.
 */
package com.syderix.render.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class Bar extends Box {
  public Settings2 settings = null;

  public void draw(Canvas canvas, Paint paint, int shiftX, int shiftY) {

    this.color.updatePaint(paint);
    paint.setStyle(Paint.Style.FILL);

    RectF rect = new RectF(this.getLeft() + shiftX, this.getTop() + shiftY, this.getLeft() + shiftX + this.getWidth(),
                           this.getTop() + shiftY + this.getHeight());
    canvas.drawRect(rect, paint);
  }
}
