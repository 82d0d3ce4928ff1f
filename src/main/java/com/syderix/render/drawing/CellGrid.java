package com.syderix.render.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.onbarcode.barcode.android.AndroidColor;

/**
 * The bars of a barcode in pixels: the bars and spaces of a linear symbol, those of its add-on after it, or
 * the rows of modules of a stacked or 2-D symbol.
 */
class CellGrid extends Box {
  public Bar[] bars;
  public Bar[] addonBars;
  public Bar[][] barGrid;
  private AndroidColor barColor = AndroidColor.black;
  private AndroidColor spaceColor = AndroidColor.white;
  private int moduleWidth = 1;
  private int barHeight;
  private int heightLimit;
  private int lineSpacing;
  private boolean enabled;
  private float wideRatio = 2.0f;
  private float scale = 1.0f;

  public void setBarColor(AndroidColor barColor) {
    this.barColor = barColor;
  }

  public void setSpaceColor(AndroidColor spaceColor) {
    this.spaceColor = spaceColor;
  }

  public void setModuleWidth(int moduleWidth) {
    this.moduleWidth = moduleWidth;
  }

  public void setBarHeight(int barHeight) {
    this.barHeight = barHeight;
  }

  /** The height of the add-on's bars, which stand on the same bottom line as the bars. */
  public void setHeightLimit(int heightLimit) {
    this.heightLimit = heightLimit;
  }

  /** The space between the bars and the add-on. */
  public void setLineSpacing(int lineSpacing) {
    this.lineSpacing = lineSpacing;
  }

  /** Whether wide elements (two modules) are drawn wideRatio modules wide, as in Code 39. */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setWideRatio(float wideRatio) {
    this.wideRatio = wideRatio;
  }

  /** The gap after an element that asks for one (between Code 39 characters, between postal bars), in modules. */
  public void setScale(float scale) {
    this.scale = scale;
  }

  /** Places every bar and module, and takes the size they cover. */
  public void measure() {
    int right = this.getLeft();
    int height = 0;
    if (this.bars != null) {
      right = this.place(this.bars, right, this.barHeight, 0);
      height = this.barHeight;
    }
    if (this.addonBars != null) {
      right = this.place(this.addonBars, right + this.lineSpacing, this.heightLimit, this.barHeight - this.heightLimit);
    }
    if (this.barGrid != null) {
      for (Bar[] row : this.barGrid) {
        float offset = row[0].settings.getOffset();
        int rowHeight = offset > 0.0f ? (int) (offset * this.moduleWidth) : this.barHeight;
        int x = this.getLeft();
        for (Bar module : row) {
          x = this.placeBar(module, x, height, rowHeight);
        }
        right = Math.max(right, x);
        height += rowHeight;
      }
    }
    this.setWidth(right - this.getLeft());
    this.setHeight(height);
  }

  private int place(Bar[] row, int x, int height, int top) {
    for (Bar bar : row) {
      Settings2 settings = bar.settings;
      int barTop = top;
      int barBottom = top + height;
      int part = (int) (settings.getScaleY() * height);
      switch (settings.getMode()) {
        case Settings2.MODE_WIDTH:
          barTop = top + (height - part) / 2;
          barBottom = barTop + part;
          break;
        case Settings2.MODE_HEIGHT:
          barBottom = top + part;
          break;
        case Settings2.MODE_FILL:
          barTop = barBottom - part;
          break;
        default:
          break;
      }
      x = this.placeBar(bar, x, barTop, barBottom - barTop);
      if (settings.isEnabled()) {
        x += (int) (this.scale * this.moduleWidth);
      }
    }
    return x;
  }

  private int placeBar(Bar bar, int x, int top, int height) {
    float modules = bar.settings.getScaleX();
    if (this.enabled && modules == 2.0f) {
      modules = this.wideRatio;
    }
    bar.color = bar.settings.getVariant() == 0 ? this.barColor : this.spaceColor;
    bar.setLeft(x);
    bar.setTop(this.getTop() + top);
    bar.setWidth((int) (modules * this.moduleWidth));
    bar.setHeight(height);
    return x + bar.getWidth();
  }

  public void draw(Canvas canvas, Paint paint, int shiftX, int shiftY) {
    this.draw(this.bars, canvas, paint, shiftX, shiftY);
    this.draw(this.addonBars, canvas, paint, shiftX, shiftY);
    if (this.barGrid != null) {
      for (Bar[] row : this.barGrid) {
        this.draw(row, canvas, paint, shiftX, shiftY);
      }
    }
  }

  private void draw(Bar[] row, Canvas canvas, Paint paint, int shiftX, int shiftY) {
    if (row != null) {
      for (Bar bar : row) {
        bar.draw(canvas, paint, shiftX, shiftY);
      }
    }
  }
}
