/*
 * Holds the settings for one barcode and turns them into a drawing on an Android Canvas. Callers
 * fill fields through the setters, many of which store into a field whose name differs from the
 * setter's, then call drawBarcode. drawBarcode loads the content into the shared TextTokenizer,
 * gets a new BarcodeReader from ReaderFactory by type, and pushes type-specific settings and tags
 * into it in configureElement. buildLayout then lays out the Symbol and drawContent paints it.
 * updateSizes converts user-unit sizes and paddings into Symbol pixel fields by layoutMode and
 * resolution, and runs from the constructor and during layout. The static callCount is shared by
 * all instances and changes the path taken once it is nonzero.
 */
package com.syderix.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.a.a.a.codec.BarcodeReader;
import com.a.a.a.codec.ReaderFactory;
import com.a.a.a.codec.codabar.CodabarReader;
import com.a.a.a.e.codec.Ean13Encoder;
import com.a.a.a.e.codec.StackedSymbolEncoder;
import com.syderix.engine.core.codec.datamatrix.MatrixEncoder;
import com.syderix.render.core.codec.pdf417.Pdf417Encoder;
import com.a.a.a.qrcode.QrTables;
import com.syderix.upcean.EanEncoderBase;
import com.syderix.upcean.Isbn10Encoder;
import com.syderix.upcean.IssnEncoder;
import com.syderix.upcean.UpceEncoder;
import com.syderix.render.drawing.Box;
import com.syderix.render.drawing.Symbol;
import com.a.a.a.tags.TextTokenizer;
import com.onbarcode.barcode.android.AndroidColor;
import com.onbarcode.barcode.android.AndroidFont;
import com.onbarcode.barcode.android.AndroidTextUtil;

import java.io.Serializable;

/**
 * The overridden getters return whatever field the matching setter writes, so read a setter/getter
 * pair by its field rather than by its name; setFillStyle and getOpacity, for example, both use
 * layoutMode.
 */
public class BarcodeText implements BarcodeSettings, Serializable {
	// Barcode type codes
	public static final int TYPE_CODE_0 = 0;
	public static final int TYPE_CODE_1 = 1;
	public static final int TYPE_CODE_2 = 2;
	public static final int TYPE_CODE_3 = 3;
	public static final int TYPE_CODE_4 = 4;
	public static final int TYPE_CODE_5 = 5;
	public static final int TYPE_CODE_7 = 7;
	public static final int TYPE_CODE_8 = 8;
	public static final int TYPE_CODE_9 = 9;
	public static final int TYPE_CODE_10 = 10;
	public static final int TYPE_CODE_11 = 11;
	public static final int TYPE_CODE_12 = 12;
	public static final int TYPE_CODE_13 = 13;
	public static final int TYPE_CODE_14 = 14;
	public static final int TYPE_CODE_15 = 15;
	public static final int TYPE_CODE_16 = 16;
	public static final int TYPE_CODE_18 = 18;
	public static final int TYPE_CODE_19 = 19;
	public static final int TYPE_CODE_20 = 20;
	public static final int TYPE_CODE_21 = 21;
	public static final int TYPE_CODE_22 = 22;
	public static final int TYPE_CODE_23 = 23;
	public static final int TYPE_CODE_24 = 24;
	public static final int TYPE_CODE_25 = 25;
	public static final int TYPE_CODE_26 = 26;
	public static final int TYPE_CODE_31 = 31;
	public static final int TYPE_CODE_32 = 32;
	public static final int TYPE_CODE_33 = 33;
	public static final int TYPE_CODE_34 = 34;
	public static final int TYPE_CODE_35 = 35;
	public static final int TYPE_CODE_36 = 36;
	public static final int TYPE_CODE_37 = 37;
	public static final int TYPE_CODE_38 = 38;
	public static final int TYPE_CODE_39 = 39;
	public static final int TYPE_CODE_40 = 40;
	public static final int TYPE_CODE_41 = 41;
	public static final int TYPE_CODE_42 = 42;
	public static final int TYPE_CODE_43 = 43;
	public static final int TYPE_CODE_44 = 44;
	public static final int TYPE_CODE_45 = 45;
	public static final int TYPE_CODE_46 = 46;
	public static final int TYPE_CODE_47 = 47;
	public static final int TYPE_CODE_48 = 48;
	public static final int TYPE_CODE_49 = 49;
	public static final int TYPE_CODE_50 = 50;
	public static final int TYPE_CODE_51 = 51;
	public static final int TYPE_CODE_52 = 52;
	public static final int TYPE_CODE_53 = 53;
	public static final int TYPE_CODE_101 = 101;
	public static final int TYPE_CODE_102 = 102;
	public static final int TYPE_CODE_103 = 103;
	
	/**
	 * Two font-family strings built once in the static block: index 0 names the family of each
	 * AndroidFont made by the field initializers, and index 1 seeds fontFamily.
	 */
	private static final String[] defaultStrings;
	
	// XOR-decodes the two default strings; the loop body always runs at least once
	static {
		String strs[] = new String[2];
		char ac[] = "".toCharArray();
		int j = ac.length;
		int i = 0;
		do {
			int k;
			// The key cycles through five values chosen by position modulo 5, so characters 0, 5,
			// 10 and so on share one key; the second loop repeats the same scheme for the other
			// string.
			switch (i % 5) {
				case 0:
					k = 51;
					break;
				case 1:
					k = 40;
					break;
				case 2:
					k = 89;
					break;
				case 3:
					k = 73;
					break;
				default:
					k = 83;
					break;
			}
			ac[i] = (char) (k ^ ac[i]);
			i = i + 1;
		} while (j > i);
		// Interning makes the result the canonical String instance for its contents.
		String s = (new String(ac)).intern();
		strs[0] = s;
		char ac4[] = "".toCharArray();
		int j5 = ac4.length;
		int ajj2 = 0;
		do {
			int j7;
			switch (ajj2 % 5) {
				case 0:
					j7 = 51;
					break;
				case 1:
					j7 = 40;
					break;
				case 2:
					j7 = 89;
					break;
				case 3:
					j7 = 73;
					break;
				default:
					j7 = 83;
					break;
			}
			ac4[ajj2] = (char) (j7 ^ ac4[ajj2]);
			ajj2 = ajj2 + 1;
		} while (j5 > ajj2);
		String s2 = (new String(ac4)).intern();
		strs[1] = s2;
		defaultStrings = strs;
	}

	/**
	 * Static and public, so every instance shares one counter; drawBarcode bumps it after a draw
	 * when BarcodeReader.instanceTotal is nonzero, and a nonzero value switches on extra branches
	 * in the constructor, configureElement, drawContent and drawBarcode.
	 */
	public static int callCount = 0;
	/**
	 * Type code handed to ReaderFactory.createReader on each draw; it stays -1 until setRotation
	 * writes it, and getBarCount returns it.
	 */
	private int type = -1;
	private String content = "";
	private String subContent = "";
	/**
	 * The layout and drawing target: updateSizes and buildLayout write its pixel sizes, paddings,
	 * fonts and colors before drawContent renders it.
	 */
	private Symbol contentBox = new Symbol();
	/**
	 * Kept across draws: drawBarcode sets its text and options, configureElement adds tags to its
	 * sink, and the element and Symbol read it during validate, render and encode.
	 */
	private TextTokenizer renderContext = new TextTokenizer();
	/**
	 * Replaced by ReaderFactory on every drawBarcode call and null before the first draw, so the
	 * fillBackground override in updateSizes cannot apply at construction.
	 */
	private BarcodeReader element = null;
	private boolean stretchToFit = true;
	private float heightRatio = 0.4f;
	private char startChar = 'A';
	private char stopChar = 'A';
	private float scale = 1f;
	private boolean adjustSpacing = true;
	private float lineWidth = 2f;
	private float gapWidth = 1f;
	private float gapHeight = 1f;
	private int alignment = 0;
	private float marginRatio = 0.8f;
	private float maxFontSize = 15f;
	private boolean centerText = false;
	private int textPosition = 2;
	private boolean hasBackground = false;
	private int narrowBarWidth = 1;
	private int wideBarWidth = 2;
	private int ratio = 3;
	private int barSpacing = 5;
	private boolean drawChecksum = false;
	private boolean checksumEnabled = false;
	private int checksumLevel = 0;
	private int checksumIndex = 0;
	private int checksumValue = 0;
	private int stretch = 0;
	private boolean hasExtra = false;
	private int extraWidth = 1;
	private int extraHeight = 1;
	private int extraValue = 0;
	private int extraOffset = 0;
	private int extraSpacing = 1;
	private int extraMode = 3;
	private int drawMode = 0;
	private int drawOffset = 0;
	private int layoutMode = 0;
	private float width = 0.0f;
	private float height = 0.0f;
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	private float rotation = 0.0f;
	private float leftPadding = 0.0f;
	private float rightPadding = 0.0f;
	private float topPadding = 0.0f;
	private float bottomPadding = 0.0f;
	/**
	 * Sentinel for unset: configureElement treats any value at or below -1000 as absent and falls
	 * back to a padding base of 5 pixels. setQuietRatio writes it and getTextSize returns it.
	 */
	private float minHeight = -10000.0f;
	private boolean fillBackground = false;
	private int rotationAngle = 1;
	private AndroidColor barColor = AndroidColor.black;
	private AndroidColor backgroundColor = AndroidColor.white;
	private AndroidColor textColor = AndroidColor.black;
	private AndroidFont bodyFont = new AndroidFont(defaultStrings[0], Typeface.NORMAL, 12);
	private AndroidColor borderColor = AndroidColor.black;
	private boolean showLabel = true;
	private int spacing = 2;
	private String fontFamily = defaultStrings[1];
	private AndroidFont secondaryFont = new AndroidFont(defaultStrings[0], Typeface.NORMAL, 12);
	private AndroidColor secondaryColor = AndroidColor.black;
	private int alignMode = 1;
	/**
	 * Resolution passed to UnitConverter when layoutMode is 1 or 2; setStartAngle writes it and
	 * getQuietZone2 returns it.
	 */
	private int resolution = 72;
	/**
	 * Values 0 and 2 fill the background with the box's natural width and height, and any other
	 * value swaps them in drawContent. setSweepAngle writes it and getResolution returns it.
	 */
	private int renderType = 0;
	private int labelPosition = -1;
	private int labelAlign = 0;
	private boolean wrapText = true;
	private AndroidFont titleFont = new AndroidFont(defaultStrings[0], Typeface.NORMAL, 24);
	private boolean drawTitle = false;
	/**
	 * Passed to the Symbol as its display chance; setSampleRate never stores less than 1.
	 */
	private int sampleRate = 3;
	private AndroidFont descFont = new AndroidFont(defaultStrings[0], Typeface.NORMAL, 12);
	private AndroidColor descColor = AndroidColor.red;
	private int labelOffset = 0;
	private boolean fitText;
	private String label;

	public BarcodeText() {
		int counter = callCount;
		// element is still null here, so this first sizing pass only converts the default
		// measurements.
		updateSizes();
		// The shared counter is read once on entry, and only a nonzero count from an earlier draw
		// raises BarcodeReader.instanceTotal.
		if (counter != 0) {
			BarcodeReader.instanceTotal++;
		}
	}

	// Converts a measurement to pixels according to layoutMode
	private int convertToPixels(float width, boolean doSpacing) {
		// Modes 1 and 2 scale by resolution; mode 0 and any other value fall through to
		// toPixelCount, which takes no resolution. doSpacing is true for sizes and paddings and
		// false for offsetX and offsetY.
		if (layoutMode == 1)
			return UnitConverter.scaleToPixels(resolution, width, doSpacing);
		if (layoutMode == 2)
			return UnitConverter.scaleByCentimeters(resolution, width, doSpacing);
		else
			return UnitConverter.toPixelCount(width, doSpacing);
	}

	/**
	 * Fills a white background the size of the box plus its paddings, attaches the description
	 * settings, then lets the Symbol draw itself rotated by renderType into dest. Returns 0 on
	 * success and 0x10001 if anything throws; drawBarcode ignores this code.
	 */
	private int drawContent(Canvas canvas, Paint paint, RectF dest) {
		int numBars = 0;
		try {
			// Full pixel extent: a 200-pixel box with 10 pixels of padding on each side gives
			// numBars = 220.
			numBars = ((Box) contentBox).getWidth() + contentBox.leftPadding + contentBox.rightPadding;
			int i = contentBox.getHeight() + contentBox.topPadding + contentBox.bottomPadding;
			AndroidColor.paint(AndroidColor.white, paint);
			// dest offsets are cast to int before the sizes are added, so a dest with left 10.7
			// starts the fill at 10.
			if (renderType == 0 || renderType == 2) {
				canvas.drawRect(new RectF((int) dest.left, (int) dest.top, (int) dest.left + numBars, (int) dest.top + i), paint);
				// Once callCount is nonzero, a second rectangle with width and height swapped is
				// also filled.
				if (callCount != 0)
					canvas.drawRect(new RectF((int) dest.left, (int) dest.top, i + (int) dest.left, numBars + (int) dest.top), paint);
			} else
				// other render types swap width and height
				canvas.drawRect(new RectF((int) dest.left, (int) dest.top, i + (int) dest.left, numBars + (int) dest.top), paint);
			// These Symbol settings are reapplied on every draw just before drawRotated, so
			// changes made through setDrawTitle, setLabel2, setDescFont, setDescColor,
			// setSampleRate or setLabelOffset between draws take effect on the next draw.
			contentBox.setShowText(drawTitle);

			contentBox.setText(label);
			contentBox.setTextFont(descFont);
			contentBox.setTextColor(descColor);
			contentBox.setDisplayChance(sampleRate);
			contentBox.setExtraFlag(labelOffset);
			contentBox.drawRotated(canvas, paint, renderType, dest);
			return 0;
		} catch (Exception exception) {
			return 0x10001;
		}

	}

	/**
	 * Converts each user-unit measurement into Symbol pixel fields. It runs from the constructor
	 * and again inside buildLayout, so setter changes reach the Symbol only on the next draw.
	 */
	private void updateSizes() {
		// Inner size: width 100 with 10 left and 5 right padding leaves 85 units for the box.
		float f = width - leftPadding - rightPadding;
		float f1 = height - topPadding - bottomPadding;
		// A remainder of zero or less leaves the box's current width as it is, so the default
		// width 0 sets nothing.
		if (f > 0.0f)
			((Box) contentBox).setWidth(convertToPixels(f, true));
		if (f1 > 0.0f)
			contentBox.setHeight(convertToPixels(f1, true));
		// offsetX and offsetY are converted without spacing and become the Symbol's scale and
		// barHeight; buildLayout throws if either is below 1 after layoutContent.
		contentBox.scale = convertToPixels(offsetX, false);
		contentBox.barHeight = convertToPixels(offsetY, false);
		// With an element present and fillBackground set, both are forced to 1, the lowest value
		// the check in buildLayout accepts.
		if (element != null && fillBackground) {
			contentBox.scale = 1;
			contentBox.barHeight = 1;
		}
		contentBox.leftPadding = convertToPixels(leftPadding, true);
		contentBox.rightPadding = convertToPixels(rightPadding, true);
		contentBox.topPadding = convertToPixels(topPadding, true);
		contentBox.bottomPadding = convertToPixels(bottomPadding, true);
		contentBox.innerMarginSize = convertToPixels(gapWidth, true);
		contentBox.innerGap = convertToPixels(gapHeight, true);
		// maxFontSize goes through the same pixel conversion and becomes the Symbol's lineSpacing.
		contentBox.lineSpacing = convertToPixels(maxFontSize, true);
	}

	/**
	 * Pushes settings into the element just created for this draw. It runs after createReader and
	 * before buildLayout, which validates and renders with what is set here. Each branch tests
	 * element.getOrientation() and casts element to the class that code expects for that value.
	 * Always returns 0.
	 */
	private int configureElement() {
		int counter = callCount;
		element.setReverse(stretchToFit);
		element.setWideRatio(lineWidth);
		// This Paint only measures titleFont's descent and leading for the padding below; nothing
		// is drawn with it.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		titleFont.updatePaint(paint);
		// The padding base is 5 pixels unless minHeight was set above the -1000 sentinel.
		int i = 5;
		if (minHeight > -1000f)
			i = convertToPixels(minHeight, true);
		// Non-EAN elements get the base minus the font's descent and leading, rounded to nearest:
		// base 5 with descent 3 and leading 1 gives 5 - 4 = 1.
		if (!((EanEncoderBase.class).isInstance(element))) {
			i -= (int) (AndroidTextUtil.GetTextDescent(paint) + AndroidTextUtil.GetTextLeading(paint) + 0.5);
			element.setPadding(i);
		}
		// EAN elements, and any element once callCount is nonzero, get a padding reduced further
		// by the share of offsetY left after getLeftMargin. It starts from i as the branch above
		// left it, and this later setPadding call replaces the earlier one.
		if (((EanEncoderBase.class).isInstance(element)) || counter != 0) {
			// Example: base 5, getLeftMargin 0.5 and offsetY converting to 10 pixels give 5 -
			// (int)(0.5 * 10 + 0.9) = 0; with descent 3 and leading 1 the final padding is 0 - 4 =
			// -4.
			int j = i - (int) ((1.0 - element.getLeftMargin()) * convertToPixels(offsetY, true) + 0.9);
			int descent = AndroidTextUtil.GetTextDescent(paint);
			int k = j - (int) (AndroidTextUtil.GetTextLeading(paint) + descent + 0.5);
			element.setPadding(k);
		}
		// Codes 43 to 45 are cast to UpceEncoder and take alignment as the number system.
		if (element.getOrientation() == 43 || element.getOrientation() == 44 || element.getOrientation() == 45)
			((UpceEncoder) element).setNumberSystem(alignment);
		if (element.isStrict())
			element.setRatioLimit(marginRatio);
		// Codes 13, 46 and 14 are cast to IssnEncoder, and 15, 16 and 47 to Isbn10Encoder; both
		// take showLabel as their add-on flag.
		if (element.getOrientation() == 13 || element.getOrientation() == 46 || element.getOrientation() == 14)
			((IssnEncoder) element).withAddon = showLabel;
		if (element.getOrientation() == 15 || element.getOrientation() == 16 || element.getOrientation() == 47)
			((Isbn10Encoder) element).withAddon = showLabel;
		// Only codes 3 and 4 receive scale and adjustSpacing.
		if (element.getOrientation() == 3 || element.getOrientation() == 4) {
			element.setScale(scale);
			element.setCompact(adjustSpacing);
		}
		if (element.getOrientation() == 0) {
			((CodabarReader) element).setStartChar(startChar);
			((CodabarReader) element).setStopChar(stopChar);
		}
		if (element.getOrientation() == 51)
			((Ean13Encoder) element).setInverted(centerText);
		if (element.getOrientation() == 53)
			((StackedSymbolEncoder) element).isCompactRange(textPosition);
		// heightRatio reaches the element only for codes 37 and 38, as its right margin.
		if (element.getOrientation() == 38 || element.getOrientation() == 37)
			element.setRightMargin(heightRatio);
		// Code 101 is cast to Pdf417Encoder, and five settings are copied into its public fields.
		if (element.getOrientation() == TYPE_CODE_101) {
			((Pdf417Encoder) element).narrowBarWidth = narrowBarWidth;
			((Pdf417Encoder) element).wideBarWidth = wideBarWidth;
			((Pdf417Encoder) element).ratio = ratio;
			((Pdf417Encoder) element).barSpacing = barSpacing;
			((Pdf417Encoder) element).drawChecksum = drawChecksum;
			if (checksumEnabled) {
				// Packs level and index into one decimal value: level 2 and index 7 give 200007,
				// so an index of 100000 or more carries into the level digits.
				int j = checksumLevel * 100000 + checksumIndex;
				// Tags go to the shared renderContext sink, which is the object buildLayout passes
				// to validate and render.
				renderContext.getSink().addTag(2756608, j, 0);
				renderContext.getSink().addTag(2756609, checksumValue, 0);
			}
		}
		// Code 102 is cast to MatrixEncoder; narrowBarWidth doubles as its encoding mode and
		// stretch as its symbol index.
		if (element.getOrientation() == TYPE_CODE_102) {
			((MatrixEncoder) element).encodingMode= narrowBarWidth;
			((MatrixEncoder) element).symbolIndex = stretch;
			// drawMode 1 adds a tag with value 0, drawMode 2 a tag carrying drawOffset, and any
			// other value adds neither.
			if (drawMode == 1){
				renderContext.getSink().addTag(2753537, 0, 0);
			}
			if (drawMode == 2)
				renderContext.getSink().addTag(2753538, drawOffset, 0);
			if (hasExtra) {
				// Packs height into the upper 16 bits and width into the lower: height 3 and width
				// 5 give (3 << 16) + 5 = 196613. A width of 65536 or more would carry into the
				// height bits.
				int j = (extraHeight << 16) + extraWidth;
				renderContext.getSink().addTag(2756608, j, 0);
				renderContext.getSink().addTag(2756609, extraValue, 0);
			}
		}
		// Code 103 is cast to QrTables; narrowBarWidth, extraSpacing and wideBarWidth become
		// version, mask pattern and error level.
		if (element.getOrientation() == 103) {
			((QrTables) element).version = narrowBarWidth;
			((QrTables) element).maskPattern= extraSpacing;
			((QrTables) element).errorLevel = wideBarWidth;
			// 3 is the default extraMode and adds no tag; any other value is sent.
			if (extraMode != 3) {
				renderContext.getSink().addTag(2753024, extraMode, 0);
			}
			if (drawMode == 1)
				renderContext.getSink().addTag(2753537, 0, 0);
			if (drawMode == 2)
				renderContext.getSink().addTag(2753538, drawOffset, 0);
			// Unlike code 102, only the packed size tag is added here, and extraValue is not sent.
			if (hasExtra) {
				int k = (extraHeight << 16) + extraWidth;
				renderContext.getSink().addTag(2756608, k, 0);
			}
		}
		return 0;
	}

	/**
	 * Runs the element's validate and render, lets the Symbol encode and lay out the result, then
	 * fits it. A nonzero status from validate, render, encode or encodeData throws
	 * BarcodeException with errorPrefix, and a scale or barHeight below 1 throws with errorSuffix.
	 */
	private int buildLayout() throws BarcodeException {
		contentBox.setEncoder(element);
		if (element.validate(renderContext) != 0)
			throw new BarcodeException(BarcodeException.errorPrefix);
		if (element.render(renderContext) != 0)
			throw new BarcodeException(BarcodeException.errorPrefix);
		// titleFont goes to the Symbol's labelFont and bodyFont to its titleFont; the colors below
		// cross the same way, with textColor to labelColor and borderColor to titleColor.
		contentBox.labelFont = titleFont;
		contentBox.titleFont = bodyFont;
		contentBox.configure(fitText, labelPosition, labelAlign, wrapText);
		if (contentBox.encode(renderContext) != 0)
			throw new BarcodeException(BarcodeException.errorPrefix);
		// Extra data is encoded only for strict elements whose tokenizer trailer is non-empty.
		if (element.isStrict() && renderContext.getTrailer().length() > 0)
			if (contentBox.encodeData(renderContext.getTokens(false)) != 0)
				throw new BarcodeException(BarcodeException.errorPrefix);
		contentBox.buildLabels(renderContext.getTokens(true), renderContext.getTokens(false));
		contentBox.setBorderColor(barColor);
		contentBox.setBackgroundColor(backgroundColor);
		contentBox.labelColor = textColor;
		contentBox.titleColor = borderColor;
		contentBox.applyColors();
		// Second sizing pass: element is set now, so fillBackground can force scale and barHeight
		// to 1 before margins are adjusted and the content is laid out.
		updateSizes();
		contentBox.adjustMargins(fitText, labelPosition, labelAlign, wrapText);
		contentBox.layoutContent();
		if (contentBox.scale < 1 || contentBox.barHeight < 1)
			throw new BarcodeException(BarcodeException.errorSuffix);
		// fit takes fillBackground and rotationAngle, which setInverted and setLineWidth(int)
		// write.
		contentBox.fit(fillBackground, rotationAngle);
		return 0;
	}

	/**
	 * Draws a random integer from 0 to 999. It returns true for any sampleRate below 2, and
	 * otherwise when that integer divides evenly by sampleRate; with sampleRate 3, 334 of the 1000
	 * values pass.
	 */
	private boolean shouldSample() {
		int i = (int) (Math.random() * 1000D);
		return sampleRate < 2 || i % sampleRate == 0;
	}

	/**
	 * Total height in user units, paddings included, as written by setMarginBottom.
	 */
	@Override
	public float getTextHeight() {
		return height;
	}

	public void setAlignment2(int alignment) {
		this.alignment = alignment;
	}

	public boolean isShowLabel() {
		return showLabel;
	}

	@Override
	public float getMarginLeft() {
		return offsetX;
	}

	public void setTextPosition(int textPosition) {
		this.textPosition = textPosition;
	}

	@Override
	public float getStrokeWidth() {
		return offsetY;
	}

	@Override
	public float getAspectRatio() {
		return rotation;
	}

	@Override
	public float getBarSpacing() {
		return leftPadding;
	}

	@Override
	public float getCaptionSize() {
		return rightPadding;
	}

	@Override
	public float getTextSpacing() {
		return topPadding;
	}

	@Override
	public float getBarWidth() {
		return bottomPadding;
	}

	@Override
	public float getTextSize() {
		return minHeight;
	}

	@Override
	public boolean getTextVisible() {
		return fillBackground;
	}

	@Override
	public int getRotation() {
		return rotationAngle;
	}

	@Override
	public AndroidColor getBarColor() {
		return barColor;
	}

	@Override
	public AndroidColor getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public AndroidColor getTextColor() {
		return textColor;
	}

	@Override
	public AndroidFont getTextFont() {
		return bodyFont;
	}

	@Override
	public AndroidColor getBorderColor() {
		return borderColor;
	}

	@Override
	public int getBorderWidth() {
		return spacing;
	}

	@Override
	public String getFontFamily() {
		return fontFamily;
	}

	@Override
	public AndroidFont getCaptionFont() {
		return secondaryFont;
	}

	@Override
	public AndroidColor getCaptionColor() {
		return secondaryColor;
	}

	@Override
	public int getCaptionPosition() {
		return alignMode;
	}

	@Override
	public int getQuietZone2() {
		return resolution;
	}

	@Override
	public int getResolution() {
		return renderType;
	}

	@Override
	public int getStartColor() {
		return labelAlign;
	}

	@Override
	public boolean isChecksumEnabled() {
		return wrapText;
	}

	@Override
	public AndroidFont getLabelFont() {
		return titleFont;
	}

	@Override
	public String getData() {
		return content;
	}

	public void setStartChar(char startChar) {
		this.startChar = startChar;
	}

	@Override
	public void setMarginTop(float paramFloat) {
		width = paramFloat;
	}

	@Override
	public void setRotation(int rotation) {
		type = rotation;
	}

	/**
	 * Content is read on every call and a new element is created for type, then configureElement,
	 * buildLayout and drawContent run in that order. BarcodeException from the first two
	 * propagates, but drawing errors do not.
	 */
	@Override
	public void drawBarcode(Canvas canvas, Paint paint, RectF dest) throws BarcodeException {
		int counter = callCount;
		renderContext.getOptions().setFlag(hasBackground);
		// Type 26 sets drawMode to 1 in this object, and it stays 1 for later draws of other types
		// until setDrawMode changes it.
		if (type == 26)
			drawMode = 1;
		if (drawMode == 1) {
			// In drawMode 1 only types 26, 102 and 103 are drawn; any other type returns without
			// painting or throwing.
			if (type != 26 && type != 102 && type != 103)
				return;
			renderContext.getOptions().setDrawModeFlag(true);
			// Also returns without drawing when callCount is nonzero or the tokenizer rejects
			// content.
			if (counter != 0 || !renderContext.isValid(content))
				return;
		}
		// Content and caption are loaded before the element is created and configured, so each
		// draw works on the current text.
		renderContext.setText(content, subContent);
		element = ReaderFactory.createReader(type);
		configureElement();
		buildLayout();
		drawContent(canvas, paint, dest);
		// The shared counter advances only when BarcodeReader.instanceTotal is nonzero.
		if (BarcodeReader.instanceTotal != 0) {
			counter++;
			callCount = counter;
		}
	}

	@Override
	public void setBarColor(AndroidColor AndroidColors) {
		barColor = AndroidColors;
	}

	@Override
	public void setTextFont(AndroidFont font) {
		bodyFont = font;
	}

	@Override
	public void setData(String content) {
		this.content = content;
	}

	@Override
	public void setFitText(boolean fitText) {
		this.fitText = fitText;
	}

	/**
	 * Reports the horizontal extent: pixels in layoutMode 0, converted back through resolution in
	 * modes 1 and 2, and 0 for any other mode, where convertToPixels would have treated it as mode
	 * 0.
	 */
	@Override
	public float getBarHeight() {
		int i = ((Box) contentBox).getWidth() + contentBox.leftPadding + contentBox.rightPadding;
		float f = 0.0f;
		switch (layoutMode) {
		case 0:
			f = getHeightPx();
			break;
		case 1:
			f = UnitConverter.scaleByInchRatio(resolution, i);
			break;
		case 2:
			f = UnitConverter.scaleByCentimeterRatio(resolution, i);
			break;
		default:
			f = 0;
		}
		return f;
	}

	@Override
	public String getCaptionText() {
		return subContent;
	}

	public void setStopChar(char stopChar) {
		this.stopChar = stopChar;
	}

	@Override
	public void setMarginBottom(float paramFloat) {
		height = paramFloat;
	}

	@Override
	public void setBarSpacing(int barSpacing) {
		narrowBarWidth = barSpacing;
	}

	@Override
	public void setBackgroundColor(AndroidColor AndroidColors) {
		backgroundColor = AndroidColors;
	}

	@Override
	public void setCaptionFont(AndroidFont font) {
		secondaryFont = font;
	}

	@Override
	public void setCaption(String subContent) {
		this.subContent = subContent;
	}

	@Override
	public void setChecksumEnabled(boolean hasBackground) {
		this.hasBackground = hasBackground;
	}

	/**
	 * Same conversion as getBarHeight, applied to the vertical extent including top and bottom
	 * padding.
	 */
	@Override
	public float getBarcodeHeight() {
		int i = contentBox.getHeight() + contentBox.topPadding + contentBox.bottomPadding;
		float f = 0.0f;
		switch (layoutMode) {
		case 0:
			f = getWidthPx();
			break;
		case 1:
			f = UnitConverter.scaleByInchRatio(resolution, i);
			break;
		case 2:
			f = UnitConverter.scaleByCentimeterRatio(resolution, i);
			break;
		default:
			f = 0;
		}
		return f;
	}

	@Override
	public int getBarCount() {
		return type;
	}

	@Override
	public void setMarginLeft(float paramFloat) {
		offsetX = paramFloat;
	}

	@Override
	public void setBarWidthPx(int i) {
		wideBarWidth = i;
	}

	@Override
	public void setTextColor(AndroidColor AndroidColors) {
		textColor = AndroidColors;
	}

	@Override
	public void setLabelFont(AndroidFont font) {
		titleFont = font;
	}

	/**
	 * A null argument is ignored and keeps the previous fontFamily.
	 */
	@Override
	public void setLabel(String label) {
		if (label != null)
			fontFamily = label;
	}

	@Override
	public void setBorderVisible(boolean drawChecksum) {
		this.drawChecksum = drawChecksum;
	}

	/**
	 * Horizontal pixel extent of the last layout, including left and right padding.
	 */
	@Override
	public int getHeightPx() {
		return ((Box) contentBox).getWidth() + contentBox.leftPadding + contentBox.rightPadding;
	}

	@Override
	public void setMarginRight(float paramFloat) {
		offsetY = paramFloat;
	}

	@Override
	public void setTextSpacing(int i) {
		ratio = i;
	}

	@Override
	public void setBorderColor(AndroidColor AndroidColors) {
		borderColor = AndroidColors;
	}

	public void setDescFont(AndroidFont descFont) {
		this.descFont = descFont;
	}

	public void setLabel2(String paramString) {
		label = paramString;
	}

	@Override
	public void setAutoResize(boolean checksumEnabled) {
		this.checksumEnabled = checksumEnabled;
	}

	@Override
	public boolean isAutoResize() {
		return fitText;
	}

	/**
	 * Vertical pixel extent of the last layout, including top and bottom padding.
	 */
	@Override
	public int getWidthPx() {
		return contentBox.getHeight() + contentBox.topPadding + contentBox.bottomPadding;
	}

	@Override
	public void setBarHeight(float paramFloat) {
		rotation = paramFloat;
	}

	@Override
	public void setQuietZone(int barSpacing) {
		this.barSpacing = barSpacing;
	}

	@Override
	public void setCaptionColor(AndroidColor AndroidColors) {
		secondaryColor = AndroidColors;
	}

	@Override
	public void setRotatedText(boolean hasExtra) {
		this.hasExtra = hasExtra;
	}

	@Override
	public boolean isRotatedText() {
		return hasBackground;
	}

	@Override
	public int getErrorLevel() {
		return narrowBarWidth;
	}

	@Override
	public void setTextSizeRatio(float leftPadding) {
		this.leftPadding = leftPadding;
	}

	@Override
	public void setBorderWidth(int checksumLevel) {
		this.checksumLevel = checksumLevel;
	}

	public void setDescColor(AndroidColor descColor) {
		this.descColor = descColor;
	}

	@Override
	public void setInverted(boolean fillBackground) {
		this.fillBackground = fillBackground;
	}

	@Override
	public int getDpi() {
		return wideBarWidth;
	}

	@Override
	public void setBold(boolean bold) {
		wrapText = bold;
	}

	@Override
	public void setAspectRatio(float ratio) {
		rightPadding = ratio;
	}

	@Override
	public void setResolution(int i) {
		checksumIndex = i;
	}

	@Override
	public int getCheckDigit() {
		return ratio;
	}

	@Override
	public void setBarWidthRatio(float paramFloat) {
		topPadding = paramFloat;
	}

	@Override
	public void setModuleWidth(int i) {
		checksumValue = i;
	}

	public void setDrawTitle(boolean drawTitle) {
		this.drawTitle = drawTitle;
	}

	public boolean isStretchToFit() {
		return stretchToFit;
	}

	public float getHeightRatio() {
		return heightRatio;
	}

	@Override
	public int getBarSpacing2() {
		return barSpacing;
	}

	@Override
	public void setPadding(float paramFloat) {
		bottomPadding = paramFloat;
	}

	@Override
	public void setCaptionSpacing(int i) {
		stretch = i;
	}

	public void setStretchToFit(boolean stretchToFit) {
		this.stretchToFit = stretchToFit;
	}

	public char getStartChar() {
		return startChar;
	}

	@Override
	public boolean getLabelVisible() {
		return drawChecksum;
	}

	@Override
	public void setQuietRatio(float minHeight) {
		this.minHeight = minHeight;
	}

	@Override
	public void setLabelSpacing(int i) {
		extraWidth = i;
	}

	public void setAdjustSpacing(boolean adjustSpacing) {
		this.adjustSpacing = adjustSpacing;
	}

	public char getStopChar() {
		return stopChar;
	}

	@Override
	public boolean isItalic() {
		return checksumEnabled;
	}

	public void setHeightRatio(float heightRatio) {
		this.heightRatio = heightRatio;
	}

	@Override
	public void setOrientation(int i) {
		extraHeight = i;
	}

	public void setCenterText(boolean centerText) {
		this.centerText = centerText;
	}

	public float getScale2() {
		return scale;
	}

	@Override
	public int getChecksumLevel() {
		return checksumLevel;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public void setBarLength(int extraValue) {
		this.extraValue = extraValue;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public boolean isAdjustSpacing() {
		return adjustSpacing;
	}

	@Override
	public int getFontStyle() {
		return checksumIndex;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	@Override
	public void setFontStyle(int i) {
		extraOffset = i;
	}

	public float getLineWidth2() {
		return lineWidth;
	}

	@Override
	public int getAlignment() {
		return checksumValue;
	}

	public void setGapWidth(float gapWidth) {
		this.gapWidth = gapWidth;
	}

	@Override
	public void setAlignment(int i) {
		extraSpacing = i;
	}

	public float getGapWidth() {
		return gapWidth;
	}

	@Override
	public int getWrapWidth() {
		return stretch;
	}

	public void setGapHeight(float gapHeight) {
		this.gapHeight = gapHeight;
	}

	@Override
	public void setWrapWidth(int i) {
		extraMode = i;
	}

	public float getGapHeight() {
		return gapHeight;
	}

	@Override
	public boolean getTextUnderlined() {
		return hasExtra;
	}

	public void setMarginRatio(float marginRatio) {
		this.marginRatio = marginRatio;
	}

	@Override
	public void setDrawMode(int i) {
		drawMode = i;
	}

	public int getAlignment2() {
		return alignment;
	}

	@Override
	public int getGapColor() {
		return extraWidth;
	}

	public void setMaxFontSize(float maxFontSize) {
		this.maxFontSize = maxFontSize;
	}

	@Override
	public void setStrokeStyle(int i) {
		drawOffset = i;
	}

	public float getMarginRatio() {
		return marginRatio;
	}

	@Override
	public int getFillStyle() {
		return extraHeight;
	}

	@Override
	public void setFillStyle(int i) {
		layoutMode = i;
	}

	public float getMaxFontSize() {
		return maxFontSize;
	}

	@Override
	public int getLineWidth() {
		return extraValue;
	}

	@Override
	public void setLineWidth(int paramInt) {
		rotationAngle = paramInt;
	}

	public boolean isCenterText() {
		return centerText;
	}

	@Override
	public int getDashLength() {
		return extraOffset;
	}

	@Override
	public void setDashLength(int paramInt) {
		spacing = paramInt;
	}

	@Override
	public int getGapLength() {
		return extraSpacing;
	}

	@Override
	public void setGapLength(int paramInt) {
		alignMode = paramInt;
	}

	@Override
	public int getStartAngle() {
		return extraMode;
	}

	@Override
	public void setStartAngle(int paramInt) {
		resolution = paramInt;
	}

	@Override
	public int getSweepAngle() {
		return drawMode;
	}

	@Override
	public void setSweepAngle(int paramInt) {
		renderType = paramInt;
	}

	@Override
	public int getCornerRadius() {
		return drawOffset;
	}

	@Override
	public void setCornerRadius(int paramInt) {
		labelAlign = paramInt;
	}

	@Override
	public int getOpacity() {
		return layoutMode;
	}

	public void setSampleRate(int paramInt) {
		// Values of 1 or less, zero and negatives included, are stored as 1, so the modulo in
		// shouldSample never divides by zero.
		sampleRate = paramInt <= 1 ? 1 : paramInt;
	}

	@Override
	public float getScale() {
		return width;
	}

	public int getTextPosition() {
		return textPosition;
	}

	public void setLabelOffset(int paramInt) {
		labelOffset = paramInt;
	}
}
