/*
 * Declares the contract for a barcode renderer: integer constants that name properties, units,
 * rotations, alignments, caption positions, error levels, bit masks and draw modes, together with
 * getters and setters for sizes, colors, fonts, text and geometry. Every field in an interface is
 * implicitly public, static and final, so these int values are compile-time constants inlined into
 * the classes that use them, and changing one means recompiling those classes. drawBarcode is the
 * only member that paints; it takes a Canvas, a Paint and a destination RectF and reports failure
 * with BarcodeException.
 */
package com.syderix.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.AndroidFont;

public interface BarcodeSettings
{

    /**
     * Property identifiers run from 0 to 53 with gaps at 6, 17 and 27 through 29, then continue at
     * 101 to 103 for the stroke, fill and line-width entries; no two identifiers share a value.
     */
    int BarCount = 0;
    int BarHeight = 1;
    int BorderVisible = 2;
    int BorderWidth = 3;
    int CaptionPos = 4;
    int ChecksumEnable = 5;
    int Scale = 7;
    int Color = 8;
    int BackgroundColor = 9;
    int AutoResize = 10;
    int RotatedText = 11;
    int BorderColor = 12;
    int TextVisible = 13;
    int FontToUse = 14;
    int MarginLeft = 15;
    int MarginRight = 16;
    int MarginTop = 18;
    int LabelFontColor = 19;
    int CaptionFontColor = 20;
    int TextSpacing = 21;
    int CaptionSpacing = 22;
    int LabelFont = 23;
    int CaptionFont = 24;
    int TextFont = 25;
    int Padding = 26;
    int TextUnderline = 30;
    int WrapWidth = 31;
    int LabelSpacing = 32;
    int QuietZone = 33;
    int FillColor = 34;
    int Inverted = 35;
    int ShowLabelBorder = 36;
    int BarWidth = 37;
    int Resolution = 38;
    int LineColor = 39;
    int DashLength = 40;
    int LineType = 41;
    int MarkerType = 42;
    int TitleText = 43;
    int TitleFont = 44;
    int TitleColor = 45;
    int GapLength = 46;
    int CornerRadius = 47;
    int ImageWidth = 48;
    int ImageHeight = 49;
    int StartAngle = 50;
    int SweepAngle = 51;
    int GradientAngle = 52;
    int Opacity = 53;
    int StrokeStyle = 101;
    int FillStyle = 102;
    int LineWidth = 103;

    /**
     * This numbering matches the UNIT_ constants in UnitConverter, whose convertUnits treats 1 as
     * centimeters and 2 as inches.
     */
    int UnitPixel = 0;
    int UnitCentimeter = 1;
    int UnitInch = 2;

    /**
     * Each value counts the quarter turns in its name, so multiplying by 90 gives the angle:
     * Rotate270 is 3, and 3 × 90 = 270.
     */
    int Rotate0 = 0;
    int Rotate90 = 1;
    int Rotate180 = 2;
    int Rotate270 = 3;

    /**
     * AlignDefault and CaptionNone both use -1, the same value as NotSet, which places them
     * outside the zero-based ranges of the other choices in their groups.
     */
    int AlignDefault = -1;
    int AlignLeft = 0;
    int AlignCenter = 1;
    int AlignRight = 2;

    int CaptionNone = -1;
    int CaptionTop = 0;
    int CaptionBottom = 1;
    int CaptionCenter = 2;

    int ErrorLevelL = 0;
    int ErrorLevelM = 1;
    int ErrorLevelQ = 2;
    int ErrorLevelH = 3;

    /**
     * Each BitN equals 1 shifted left by N, so Bit12 is 1 << 12 = 4096. Bit16AndBit0 is 65536 | 1
     * = 65537, and Low30Bits is (1 << 30) - 1 = 1073741823, a mask that keeps the lowest 30 bits.
     */
    int Bit4 = 16;
    int Bit5 = 32;
    int Bit8 = 256;
    int Bit12 = 4096;
    int Bit16 = 65536;
    int Bit16AndBit0 = 65537;
    int Low30Bits = 1073741823;

    int NotSet = -1;
    int MaxValue = 999999;
    /**
     * DrawModeCount equals the number of draw modes, which run from 0 to 2, so it can bound a loop
     * or a range check over them.
     */
    int DrawModeCount = 3;
    int DrawModeFill = 0;
    int DrawModeStroke = 1;
    int DrawModeFillAndStroke = 2;

    float getAspectRatio();

    float getBarHeight();

    float getBarSpacing();

    float getBarWidth();

    float getTextHeight();

    float getMarginLeft();

    float getStrokeWidth();

    float getCaptionSize();

    float getTextSpacing();

    boolean getTextVisible();

    int getAlignment();

    AndroidColor getBackgroundColor();

    AndroidColor getBarColor();

    AndroidColor getBorderColor();

    AndroidFont getCaptionFont();

    AndroidColor getCaptionColor();

    int getBarCount();

    String getCaptionText();

    AndroidFont getLabelFont();

    AndroidColor getTextColor();

    int getBorderWidth();

    int getCaptionPosition();

    /**
     * setQuietZone writes the quiet zone as an int and getQuietZone2 reads it back; setQuietRatio
     * takes a separate float.
     */
    int getQuietZone2();

    int getCheckDigit();

    boolean isRotatedText();

    AndroidFont getTextFont();

    String getData();

    void setAspectRatio(float aspectRatio);

    void setAlignment(int alignment);

    /**
     * Because the checked BarcodeException is declared here, every caller has to catch or rethrow
     * it.
     */
    void drawBarcode(Canvas canvas, Paint paint, RectF destRect) throws BarcodeException;

    void setBackgroundColor(AndroidColor backgroundColor);

    void setCaptionFont(AndroidFont captionFont);

    void setCaption(String captionString);

    void setAutoResize(boolean enabled);

    float getBarcodeHeight();

    String getFontFamily();

    void setBarHeight(float barHeight);

    void setBarLength(int length);

    void setBarColor(AndroidColor barColor);

    void setLabelFont(AndroidFont labelFont);

    void setData(String data);

    void setChecksumEnabled(boolean withChecksum);

    float getScale();

    int getCornerRadius();

    void setBarWidthRatio(float ratio);

    /**
     * The types differ from the matching getters: setBarSpacing takes an int, getBarSpacing
     * returns a float, and getBarSpacing2 returns an int.
     */
    void setBarSpacing(int spacing);

    void setBorderColor(AndroidColor borderColor);

    void setTextFont(AndroidFont textFont);

    void setLabel(String labelString);

    void setInverted(boolean inverted);

    int getDpi();

    void setMarginBottom(float margin);

    void setBarWidthPx(int width);

    void setCaptionColor(AndroidColor color);

    void setRotatedText(boolean rotated);

    boolean isAutoResize();

    int getErrorLevel();

    void setMarginLeft(float margin);

    void setBorderWidth(int borderWidth);

    void setTextColor(AndroidColor color);

    void setFitText(boolean fitText);

    boolean isChecksumEnabled();

    int getFillStyle();

    void setMarginRight(float margin);

    void setLabelSpacing(int i);

    void setBorderVisible(boolean drawChecksum);

    int getFontStyle();

    void setMarginTop(float margin);

    void setCaptionSpacing(int captionSpacing);

    void setBold(boolean bold);

    int getGapLength();

    void setQuietRatio(float ratio);

    void setCornerRadius(int radius);

    int getHeightPx();

    void setPadding(float padding);

    void setStrokeStyle(int i);

    void setTextSizeRatio(float size);

    void setDrawMode(int mode);

    boolean getLabelVisible();

    void setFillStyle(int i);

    boolean isItalic();

    int getStartColor();

    void setFontStyle(int style);

    int getLineWidth();

    void setGapLength(int length);

    int getBarSpacing2();

    void setLineWidth(int lineWidth);

    int getOpacity();

    void setModuleWidth(int width);

    void setDashLength(int paramInt);

    boolean getTextUnderlined();

    int getChecksumLevel();

    void setOrientation(int orientation);

    int getResolution();

    void setQuietZone(int quietZone);

    int getRotation();

    void setResolution(int resolution);

    int getGapColor();

    void setRotation(int rotation);

    int getStartAngle();

    void setSampleRate(int sampleRate);

    int getDashLength();

    void setStartAngle(int angle);

    int getSweepAngle();

    void setTextSpacing(int spacing);

    int getWidthPx();

    void setWrapWidth(int wrapWidth);

    int getWrapWidth();

    float getTextSize();

    void setSweepAngle(int paramInt);
}
