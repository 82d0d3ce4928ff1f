package com.syderix.render.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.AndroidFont;

/**
 * The human-readable texts of a barcode, each placed by the bars it stands for: under them, before the start
 * guard, after the end guard, or above them (an add-on's digits, a title).
 */
class Labels extends Box {
  public Symbol2[] symbols;
  public AndroidColor labelColor = AndroidColor.black;
  public AndroidColor titleColor = AndroidColor.black;
  public AndroidFont labelFont;
  public AndroidFont titleFont;
  public RectF textBounds;

  /** Takes each text's size in its font. */
  public void measure() {
    if (this.symbols == null) {
      return;
    }
    Paint paint = new Paint();
    for (Symbol2 symbol : this.symbols) {
      this.fontOf(symbol).updatePaint(paint);
      Paint.FontMetrics metrics = paint.getFontMetrics();
      symbol.setWidth((int) Math.ceil(paint.measureText(symbol.getText())));
      symbol.setHeight((int) Math.ceil(metrics.descent - metrics.ascent));
    }
  }

  /** Places each text by its bars, once the bars are placed; textBounds covers them all. */
  public void arrange() {
    this.textBounds = null;
    if (this.symbols == null) {
      return;
    }
    for (Symbol2 symbol : this.symbols) {
      if (!hasBars(symbol)) {
        continue;
      }
      Bar[] bars = symbol.bars;
      int start = Math.min(Math.max(symbol.getStart(), 0), bars.length - 1);
      int end = symbol.getEnd() <= start ? bars.length : Math.min(symbol.getEnd(), bars.length);
      int left = bars[start].getLeft();
      int right = bars[end - 1].getLeft() + bars[end - 1].getWidth();
      int top = Integer.MAX_VALUE;
      int bottom = 0;
      for (int i = start; i < end; i++) {
        top = Math.min(top, bars[i].getTop());
      }
      for (Bar bar : bars) {
        bottom = Math.max(bottom, bar.getTop() + bar.getHeight());
      }
      boolean beside = symbol.getLayer() == 2;
      if (symbol.getKind() == Symbol2.KIND_SECONDARY) {
        symbol.setLeft(left - symbol.getWidth());
      } else if (symbol.getKind() == Symbol2.KIND_PRIMARY && beside) {
        symbol.setLeft(right);
      } else {
        symbol.setLeft(left + (right - left - symbol.getWidth()) / 2);
      }
      if (symbol.getKind() == Symbol2.KIND_PRIMARY && !beside) {
        symbol.setTop(top - symbol.getHeight() - symbol.getPadding());
      } else {
        symbol.setTop(bottom + symbol.getPadding());
      }
      RectF bounds = symbol.getBounds();
      if (this.textBounds == null) {
        this.textBounds = new RectF(bounds);
      } else {
        this.textBounds.union(bounds);
      }
    }
  }

  public void draw(Canvas canvas, Paint paint, int shiftX, int shiftY) {
    if (this.symbols == null) {
      return;
    }
    for (Symbol2 symbol : this.symbols) {
      if (!hasBars(symbol)) {
        continue;
      }
      this.fontOf(symbol).updatePaint(paint);
      (symbol.extra == 1 ? this.titleColor : this.labelColor).updatePaint(paint);
      canvas.drawText(symbol.getText(), symbol.getLeft() + shiftX,
                      symbol.getTop() + shiftY - paint.getFontMetrics().ascent, paint);
    }
  }

  /** A text is placed and drawn only by bars: those of a grid have none. */
  private static boolean hasBars(Symbol2 symbol) {
    return symbol.bars != null && symbol.bars.length > 0;
  }

  private AndroidFont fontOf(Symbol2 symbol) {
    return symbol.extra == 1 ? this.titleFont : this.labelFont;
  }
}
