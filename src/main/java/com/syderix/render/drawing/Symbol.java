/*
 * Lays out and draws a barcode symbol on an Android canvas from nested boxes: a border box holds a
 * metrics box, which holds the bar cells, with labels and optional overlay text on top. An
 * attached encoder turns input into bar settings, label symbols and cell parameters, and
 * layoutContent then sizes each box from the inside out. configure must run before adjustMargins,
 * which reads the modes it sets, and applyColors and a layout (via fit) must run before
 * drawRotated. Inner boxes keep positions relative to the symbol and are offset by its left and
 * top only while drawing.
 */
package com.syderix.render.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.a.a.a.codec.BarcodeReader;
import com.a.a.a.tags.TextTokenizer;
import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.AndroidFont;

public class Symbol extends Box {
  /**
   * Shared by the label, title and overlay text fonts that the constructor creates.
   */
  private static final String defaultFontName;

  public int barHeight;
  /**
   * Chosen by adjustMargins: 1 puts inner margins on all four border sides, 2 only on top and
   * bottom, and any other value none.
   */
  private int borderMode = 0;
  /**
   * Holds the bar arrays that encode and encodeData fill, and sets the content size that
   * layoutContent measures.
   */
  private CellGrid cells = new CellGrid();
  public AndroidColor labelColor;
  public AndroidFont labelFont;
  public int leftPadding;
  private BarcodeReader encoder = null;
  /**
   * Set by configure. When true, encode passes the read data through decodeData, and buildLabels
   * forwards it to the encoder.
   */
  private boolean reversed = false;
  public int bottomPadding;
  public AndroidColor borderColor;
  public AndroidColor titleColor;
  public int rightPadding;
  private Labels labels = new Labels();
  public int innerMarginSize;
  public int innerGap;
  public AndroidColor backgroundColor;
  public int quietZone;
  private Metrics metrics = new Metrics();
  public int minHeight;
  private Border2 border = new Border2();
  /**
   * Chosen by adjustMargins: 1 gives metrics margins on all sides, 2 only left and right, and any
   * other value none.
   */
  private int metricsMode = 0;
  public int scale;
  public int topPadding;
  private AndroidFont textFont;
  private String text;
  public int gap;
  public int lineSpacing;
  private boolean showText;
  public AndroidFont titleFont;
  private AndroidColor textColor;
  private boolean visible;
  private int extraFlag;
  /**
   * The overlay text is drawn on roughly one draw in displayChance, and values below 2 mean every
   * draw.
   */
  private int displayChance;

  // Decodes the default font name with a five-step rotating XOR key.
  static {
    char[] toCharArray = "".toCharArray();
    int i;
    char c;
    for (i = 0; toCharArray.length > i; i++) {
      c = toCharArray[i];
      switch (i % 5) {
        case 0:
          c = (char) (c ^ 57);
          break;
        case 1:
          c = (char) (c ^ 31);
          break;
        case 2:
          c = (char) (c ^ 11);
          break;
        case 3:
          c = (char) (c ^ 1);
          break;
        default:
          c = (char) (c ^ 2);
          break;
      }
      toCharArray[i] = c;
    }
    defaultFontName = new String(toCharArray).intern();
  }

  /**
   * Both label fonts start at size 9 and the overlay text at size 12, all using the static default
   * font name. Overlay text stays hidden until setShowText(true).
   */
  public Symbol() {
    int z = Settings2.counter;
    this.borderMode = 0;
    this.metricsMode = 0;
    this.visible = true;
    this.labelFont = new AndroidFont(defaultFontName, 0, 9);
    this.labelColor = AndroidColor.black;
    this.titleFont = new AndroidFont(defaultFontName, 0, 9);
    this.titleColor = AndroidColor.black;
    this.scale = 1;
    this.barHeight = 80;
    this.leftPadding = 0;
    this.rightPadding = 0;
    this.topPadding = 0;
    this.bottomPadding = 0;
    this.gap = 0;
    this.quietZone = 32;
    this.minHeight = 80;
    this.innerMarginSize = 3;
    this.innerGap = 3;
    this.borderColor = AndroidColor.black;
    this.backgroundColor = AndroidColor.white;
    this.showText = false;
    this.text = "";
    this.textFont = new AndroidFont(defaultFontName, 0, 12);
    this.textColor = AndroidColor.red;
    this.displayChance = 1;
    this.extraFlag = 0;
    if (z != 0) {
      BarcodeReader.instanceTotal++;
    }
  }

  /**
   * Places the border at (i, i2), the metrics box inside it by the border's left and top margins,
   * and the cells inside that by the metrics margins. With border margins of 3 and metrics margins
   * of 10, cells start at (13, 13 + i2).
   */
  private void updateLayout(int i, int i2) {
    this.border.setLeft(i);
    this.border.setTop(i2);
    this.metrics.setLeft(this.border.getLeft() + this.border.leftMargin);
    this.metrics.setTop(this.border.getTop() + this.border.topMargin);
    this.cells.setLeft(this.metrics.getLeft() + this.metrics.leftMargin);
    this.cells.setTop(this.metrics.getTop() + this.metrics.topMargin);
  }

  /**
   * Paints back to front: background, border, metrics, cells, labels, then text. Each fill covers
   * the earlier ones, so margin areas show the colour of the outer box. Border or metrics boxes
   * with zero width or height are skipped.
   */
  private void drawContent(Canvas canvas, Paint paint) {
    this.color.updatePaint(paint);
    paint.setStyle(Paint.Style.FILL);
    RectF rect = new RectF(this.getLeft(), this.getTop(), this.getLeft() + this.getWidth(),
                           this.getTop() + this.getHeight());
    canvas.drawRect(rect, paint);

    if (this.border.getWidth() > 0 && this.border.getHeight() > 0) {
      this.border.color.updatePaint(paint);
      paint.setStyle(Paint.Style.FILL);
      rect = new RectF(this.getLeft() + this.border.getLeft(), this.getTop() + this.border.getTop(),
                       this.getLeft() + this.border.getLeft() + this.border.getWidth(),
                       this.getTop() + this.border.getTop() + this.border.getHeight());
      canvas.drawRect(rect, paint);
    }

    if (this.metrics.getWidth() > 0 && this.metrics.getHeight() > 0) {
      this.metrics.color.updatePaint(paint);
      paint.setStyle(Paint.Style.FILL);
      rect = new RectF(this.getLeft() + this.metrics.getLeft(), this.getTop() + this.metrics.getTop(),
                       this.getLeft() + this.metrics.getLeft() + this.metrics.getWidth(),
                       this.getTop() + this.metrics.getTop() + this.metrics.getHeight());
      canvas.drawRect(rect, paint);
    }

    this.cells.draw(canvas, paint, this.getLeft(), this.getTop());

    if (this.visible) {
      this.labelFont.updatePaint(paint);
      this.labels.draw(canvas, paint, this.getLeft(), this.getTop());
    }

    // Both the showText flag and the random check must pass. drawText takes a baseline, so the
    // text's baseline sits 12 pixels below the top of the cells.
    if (this.showText && this.shouldShowText()) {
      this.textColor.updatePaint(paint);
      this.textFont.updatePaint(paint);
      canvas.drawText(
          this.text,
          this.getLeft() + this.cells.getLeft(),
          this.getTop() + this.cells.getTop() + 12,
          paint
      );
    }
  }

  /**
   * Lays out at the current scale, then widens toward targetWidth. With padToFill, the scale is
   * multiplied by the integer quotient; for target 250 and width 100 that is 2. Any width still
   * missing becomes padding: alignment 0 adds it on the right, 2 on the left, and any other value
   * splits it. For 50 pixels split, that is 25 and 25, with an odd pixel going right. Padding is
   * added to the existing values, so repeated calls accumulate.
   */
  private void growToFit(boolean padToFill, int alignment, int targetWidth, int targetHeight) {
    int z = Settings2.counter;

    this.applyEncoderValues();
    this.layoutContent();
    int padding;
    widthFit:
    if (targetWidth > this.getWidth()) {
      int i4;
      if (padToFill) {
        i4 = targetWidth / this.getWidth();
        // Metrics margins scale only horizontally, while border margins scale on both axes by the
        // same factor.
        this.metrics.scaleMargins(i4, 1);
        this.border.scaleMargins(i4, i4);
        this.scale = i4 * this.scale;
        this.applyEncoderValues();
        this.layoutContent();
      }

      i4 = targetWidth - this.getWidth();
      if (alignment == 0) {
        this.rightPadding += i4;
        if (z == 0) {
          break widthFit;
        }
      }

      if (alignment == 2) {
        this.leftPadding += i4;
        if (z != 0) {
          this.leftPadding += i4 / 2;
          this.rightPadding += i4 - i4 / 2;
        }
      } else {
        this.leftPadding += i4 / 2;
        this.rightPadding += i4 - i4 / 2;
      }
    }

    // With padToFill, the missing height goes into barHeight first. Whatever still remains after
    // the relayout is split between top and bottom padding, with the odd pixel at the bottom.
    if (targetHeight > this.getHeight()) {
      if (padToFill) {
        this.barHeight += targetHeight - this.getHeight();
        this.applyEncoderValues();
        this.layoutContent();
      }

      padding = targetHeight - this.getHeight();
      this.topPadding += padding / 2;
      this.bottomPadding += padding - padding / 2;
    }
  }

  /**
   * Scales each axis by its own integer quotient, then pads the remainder. For width 120 and
   * target 400 the factor is 3, so scale triples and 40 pixels remain to pad. For height 90 and
   * target 100 the factor is 1, so 10 pixels are split 5 and 5 between top and bottom.
   */
  private void scaleToFit(boolean z, int i, int i2, int i3) {
    int z2 = Settings2.counter;
    this.applyEncoderValues();
    this.layoutContent();
    int i4 = (z && i2 > this.getWidth()) ? i2 / this.getWidth() : 1;
    int i5 = (z && i3 > this.getHeight()) ? i3 / this.getHeight() : 1;
    this.scale *= i4;
    this.barHeight *= i5;
    this.metrics.scaleMargins(i4, i5);
    this.border.scaleMargins(i4, i5);
    this.applyEncoderValues();
    this.layoutContent();
    i4 = i2 - this.getWidth();
    widthFit:
    if (i4 > 0) {
      if (i == 0) {
        this.rightPadding += i4;
        if (z2 == 0) {
          break widthFit;
        }
      }
      if (i == 2) {
        this.leftPadding = i4 + this.leftPadding;
        if (z2 != 0) {
          this.leftPadding += i4 / 2;
          this.rightPadding += i4 - (i4 / 2);
        }
      } else {
        this.leftPadding += i4 / 2;
        this.rightPadding += i4 - (i4 / 2);
      }
    }
    i4 = i3 - this.getHeight();
    if (i4 > 0) {
      this.topPadding += i4 / 2;
      this.bottomPadding = (i4 - (i4 / 2)) + this.bottomPadding;
    }
  }

  /**
   * The random value lies in 0 to 999. With displayChance 4, the 250 values divisible by 4 pass,
   * so about one draw in four shows the text.
   */
  private boolean shouldShowText() {
    int random = (int) (Math.random() * 1000.0d);

    return ((displayChance < 2 || random % displayChance == 0));
  }

  /**
   * Returns 4096 when no encoder is set, and 0 otherwise.
   */
  public int encode(TextTokenizer tokenizer) {
    int z = Settings2.counter;
    int i = 0;
    int i2;
    if (this.encoder == null) {
      i = 4096;
    } else {
      int[] iArr = this.encoder.readData(tokenizer);
      if (this.reversed) {
        iArr = this.encoder.decodeData(iArr);
      }
      Settings2[] buildSegments = this.encoder.buildSegments(iArr);
      // Bar arrays are replaced only when the encoder returns a non-empty result. Otherwise the
      // bars from an earlier call stay in place.
      if (buildSegments != null && buildSegments.length > 0) {
        this.cells.bars = new Bar[buildSegments.length];
        i2 = 0;
        while (true) {
          if (i2 < buildSegments.length) {
            this.cells.bars[i2] = new Bar();
            this.cells.bars[i2].settings = buildSegments[i2];
            i2++;
            if (z != 0) {
              break;
            }
          } else {
            break;
          }
        }
      }
      Settings2[][] buildSegmentsGrid = this.encoder.buildSegmentsGrid(iArr);
      if (buildSegmentsGrid != null && buildSegmentsGrid.length > 0) {
        // The grid is sized from the first row's length, so no later row may be longer than the
        // first.
        this.cells.barGrid = new Bar[buildSegmentsGrid.length][buildSegmentsGrid[0].length];
        i2 = 0;
        while (i2 < buildSegmentsGrid.length) {
          int i3 = 0;
          while (i3 < buildSegmentsGrid[i2].length) {
            this.cells.barGrid[i2][i3] = new Bar();
            this.cells.barGrid[i2][i3].settings = buildSegmentsGrid[i2][i3];
            i3++;
            if (z != 0) {
              break;
            }
          }
          i2++;
          if (z != 0) {
            break;
          }
        }
      }
    }
    return i;
  }

  /**
   * Builds the add-on bars. Returns 4096 without an encoder, 256 when the encoder yields no
   * segments (leaving the old add-on bars in place), and 0 on success.
   */
  public int encodeData(int[] iArr) {
    int z = Settings2.counter;
    int i = 0;
    int i2;
    if (this.encoder == null) {
      i = 4096;
    } else {
      Settings2[] buildSegmentsAt = this.encoder.buildSegmentsAt(iArr, 1);
      if (buildSegmentsAt == null || buildSegmentsAt.length <= 0) {
        i = 256;
      } else {
        this.cells.addonBars = new Bar[buildSegmentsAt.length];
        i2 = 0;
        while (true) {
          if (i2 < buildSegmentsAt.length) {
            this.cells.addonBars[i2] = new Bar();
            this.cells.addonBars[i2].settings = buildSegmentsAt[i2];
            i2++;
            if (z != 0) {
              break;
            }
          } else {
            break;
          }
        }
      }
    }
    return i;
  }

  /**
   * The colour setters only store values, so this call must follow them for a draw to use the new
   * colours. borderColor paints both the border and the bars, while backgroundColor paints the
   * symbol, the metrics box, the spaces and the labels.
   */
  public void applyColors() {
    this.color = this.backgroundColor;
    this.border.color = this.borderColor;
    this.metrics.color = this.backgroundColor;
    this.cells.setBarColor(this.borderColor);
    this.cells.setSpaceColor(this.backgroundColor);
    this.labels.color = this.backgroundColor;
    this.labels.labelColor = this.labelColor;
    this.labels.titleColor = this.titleColor;
  }

  /**
   * Moves the symbol to the rectangle's corner plus its left and top padding. It then rotates
   * about the rectangle's centre by 90, 180 or 270 degrees for i = 1, 2 or 3, and any other i
   * draws unrotated.
   */
  public void drawRotated(Canvas canvas, Paint paint, int i, RectF rectF) {
    int z = Settings2.counter;
    this.setLeft(rectF.left + ((float) this.leftPadding));
    this.setTop(rectF.top + ((float) this.topPadding));
    float centerX = rectF.centerX();
    float centerY = rectF.centerY();
    // The save and restore pair keeps the rotation from carrying over to later drawing on the same
    // canvas.
    canvas.save();
    if (i == 1) {
      canvas.rotate(90.0f, centerX, centerY);
      if (z == 0) {
        this.drawContent(canvas, paint);
        canvas.restore();
        return;
      }
    }
    if (i == 2) {
      canvas.rotate(180.0f, centerX, centerY);
      if (z == 0) {
        this.drawContent(canvas, paint);
        canvas.restore();
        return;
      }
    }
    if (i == 3) {
      canvas.rotate(270.0f, centerX, centerY);
    }
    this.drawContent(canvas, paint);
    canvas.restore();
  }

  public void setEncoder(BarcodeReader barcodeReader) {
    this.encoder = barcodeReader;
  }

  public void setBorderColor(AndroidColor androidColor) {
    this.borderColor = androidColor;
  }

  public void setTextFont(AndroidFont androidFont) {
    this.textFont = androidFont;
  }

  public void setText(String str) {
    this.text = str;
  }

  public void setShowText(boolean z) {
    this.showText = z;
  }

  /**
   * Uses the current size as the target. Symbols without a 2D bar grid are padded by growToFit,
   * and those with a grid are scaled by scaleToFit.
   */
  public void fit(boolean z, int i) {
    int width = this.getWidth();
    int height = this.getHeight();
    if (this.cells.barGrid == null || this.cells.barGrid.length == 0) {
      this.growToFit(z, i, width, height);
      if (Settings2.counter == 0) {
        return;
      }
    }
    this.scaleToFit(z, i, width, height);
  }

  /**
   * Each value passes through the encoder, which may change it. Calling this before setEncoder
   * throws a NullPointerException.
   */
  public void configure(boolean reversed, int leadingMode, int trailingMode, boolean visible) {
    this.reversed = this.encoder.applyStartMode(reversed);
    this.metricsMode = this.encoder.applyLeadingMode(leadingMode);
    this.borderMode = this.encoder.applyTrailingMode(trailingMode);
    this.visible = this.encoder.applyEndMode(visible);
  }

  /**
   * When labels are visible, joins the main symbols and then the add-on symbols into one array; 3
   * main and 2 add-on fill indices 0 to 2 and 3 to 4. Main entries share cells.bars and add-on
   * entries share cells.addonBars. With no add-on symbols only the main ones are kept, and with no
   * main symbols the labels stay unchanged.
   */
  public void buildLabels(int[] iArr, int[] iArr2) {
    int i = 0;
    int z2 = Settings2.counter;
    if (this.visible) {
      Symbol2[] buildSymbolsAt = this.encoder.buildSymbols(iArr, this.reversed);
      Symbol2[] buildSymbolsAt2 = this.encoder.buildSymbolsAt(iArr2, this.reversed, 1);
      if (buildSymbolsAt != null && buildSymbolsAt.length > 0) {
        if (buildSymbolsAt2 != null && buildSymbolsAt2.length > 0) {
          this.labels.symbols = new Symbol2[(buildSymbolsAt.length + buildSymbolsAt2.length)];
          int i2 = 0;
          while (true) {
            if (i2 < buildSymbolsAt.length) {
              this.labels.symbols[i2] = buildSymbolsAt[i2];
              this.labels.symbols[i2].bars = this.cells.bars;
              i2++;
              if (z2 != 0) {
                break;
              }
            } else {
              break;
            }
          }
          int length = buildSymbolsAt.length;
          while (true) {
            if (length < this.labels.symbols.length) {
              this.labels.symbols[length] = buildSymbolsAt2[length - buildSymbolsAt.length];
              this.labels.symbols[length].bars = this.cells.addonBars;
              length++;
              if (z2 != 0) {
                break;
              }
            } else {
              break;
            }
          }
          if (z2 == 0) {
            return;
          }
        }
        this.labels.symbols = new Symbol2[buildSymbolsAt.length];
        while (true) {
          if (i < this.labels.symbols.length) {
            this.labels.symbols[i] = buildSymbolsAt[i];
            this.labels.symbols[i].bars = this.cells.bars;
            i++;
            if (z2 != 0) {
              break;
            }
          } else {
            break;
          }
        }
      }
    }
  }

  public void setBackgroundColor(AndroidColor androidColor) {
    this.backgroundColor = androidColor;
  }

  /**
   * The arguments are not read, and margins depend only on the two modes and on scale. With
   * Settings2.counter at 0, metricsMode 1 at scale 2 sets every metrics margin to 20.
   */
  public void adjustMargins(boolean z, int i, int i2, boolean z2) {
    int z3 = Settings2.counter;
    int i3 = this.scale * 10;
    int i4 = this.scale * 10;
    switch (this.metricsMode) {
      case 1:
        this.metrics.leftMargin = i3;
        this.metrics.rightMargin = i3;
        this.metrics.topMargin = i4;
        this.metrics.bottomMargin = i4;
        if (z3 == 0) {
          break;
        }
      case 2:
        this.metrics.leftMargin = i3;
        this.metrics.rightMargin = i3;
        this.metrics.topMargin = 0;
        this.metrics.bottomMargin = 0;
        if (z3 == 0) {
          break;
        }
      default:
        this.metrics.leftMargin = 0;
        this.metrics.rightMargin = 0;
        this.metrics.topMargin = 0;
        this.metrics.bottomMargin = 0;
        break;
    }
    // With Settings2.counter at 0, borderMode 1 uses innerMarginSize on the left and right and
    // innerGap on the top and bottom. borderMode 2 uses innerGap on the top and bottom only.
    switch (this.borderMode) {
      case 1:
        this.border.leftMargin = this.innerMarginSize;
        this.border.rightMargin = this.innerMarginSize;
        this.border.topMargin = this.innerGap;
        this.border.bottomMargin = this.innerGap;
        if (z3 == 0) {
          return;
        }
      case 2:
        this.border.leftMargin = 0;
        this.border.rightMargin = 0;
        this.border.topMargin = this.innerGap;
        this.border.bottomMargin = this.innerGap;
        if (z3 == 0) {
          return;
        }
      default:
        this.border.leftMargin = 0;
        this.border.rightMargin = 0;
        this.border.topMargin = 0;
        this.border.bottomMargin = 0;
        return;
    }
  }

  /**
   * Copies the scale and encoder parameters into the cells and the fonts into the labels, and
   * needs an encoder. A positive x offset sets the bar height to offset × scale: 40 at offset 20
   * and scale 2. Otherwise barHeight is used.
   */
  public void applyEncoderValues() {
    this.cells.setModuleWidth(this.scale);
    float offset = this.encoder.getXOffset();
    if (offset > 0.0f) {
      this.cells.setBarHeight((int) (offset * ((float) this.scale)));
      if (Settings2.counter != 0) {
        this.cells.setBarHeight(this.barHeight);
      }
    } else {
      this.cells.setBarHeight(this.barHeight);
    }
    this.cells.setEnabled(this.encoder.isEnabled());
    this.cells.setWideRatio(this.encoder.getWideRatio());
    this.cells.setScale(this.encoder.getScale());
    // A ratio limit of 0.5 with barHeight 80 gives a height limit of 40.
    this.cells.setHeightLimit((int) (this.encoder.getRatioLimit() * ((float) this.barHeight)));
    this.cells.setLineSpacing(this.lineSpacing);
    this.labels.labelFont = this.labelFont;
    this.labels.titleFont = this.titleFont;
  }

  public void setTextColor(AndroidColor androidColor) {
    this.textColor = androidColor;
  }

  /**
   * Sizes from the inside out. The metrics box is the cells plus its margins, the border is the
   * metrics box plus the border margins, and the symbol takes the border's size.
   */
  public void layoutContent() {
    int z = Settings2.counter;
    this.updateLayout(0, 0);
    this.cells.measure();
    this.labels.measure();
    this.metrics.setWidth(this.metrics.leftMargin + this.cells.getWidth() + this.metrics.rightMargin);
    this.metrics.setHeight(this.metrics.topMargin + this.cells.getHeight() + this.metrics.bottomMargin);
    this.border.setWidth(this.border.leftMargin + this.metrics.getWidth() + this.border.rightMargin);
    this.border.setHeight(this.border.topMargin + this.metrics.getHeight() + this.border.bottomMargin);
    this.labels.arrange();
    this.setWidth(this.border.getWidth());
    this.setHeight(this.border.getHeight());
    int i;
    // Text reaching above the top, such as a top of -12, moves the whole layout down 12 pixels and
    // makes the symbol 12 pixels taller.
    if (this.labels.textBounds != null && this.labels.textBounds.top < 0.0f) {
      i = (int) (0.0f - this.labels.textBounds.top);
      this.updateLayout(0, i);
      this.cells.measure();
      this.labels.arrange();
      this.setHeight(i + this.border.getHeight());
    }
    // Grows the height to the bottom of the first label symbol. buildLabels only ever stores a
    // non-empty array here.
    if (this.labels != null && this.visible) {
      i = 0;
      int i2 = 0;
      if (this.labels.symbols != null) {
        i2 = this.labels.symbols[0].getTop();
        i = this.labels.symbols[0].getHeight() + i2;
      }
      if (this.getHeight() < i) {
        this.setHeight(i);
      }
      if (BarcodeReader.instanceTotal != 0) {
        Settings2.counter = z + 1;
      }
    }
  }

  /**
   * Values below 2, such as 0 or -5, become 1, so the text is shown on every draw.
   */
  public void setDisplayChance(int i) {
    this.displayChance = i >= 2 ? i : 1;
  }

  public void setExtraFlag(int i) {
    this.extraFlag = i;
  }

  public BarcodeReader getEncoder() {
    return encoder;
  }
}
