/*
 * Turns Code 128 values into a row of width settings for drawing. readData hands the tokenizer's
 * characters to ModeEncoder, whose output starts with a start code. decodeData appends a
 * modulo-103 check value, and buildSegments draws the start pattern picked by the first value,
 * then one six-width row of SYMBOL_PATTERNS per later value, then the seven-width stop pattern.
 * buildSymbols packs the values into a single Symbol2 with the inherited padding as its quiet
 * zone. The Set A, B and C subclasses replace readData so that they emit a fixed start code.
 */
package com.syderix.engine.core.codec.code128;

import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.a.a.a.tags.TextTokenizer;

//============================================================================

/**
 *  Writer class for encoding Code 128 barcodes.
 */

public class Code128Writer extends BarcodeReader
{

/**
 * Static, so one value is shared by every instance and subclass; each loop here copies it to a
 * local once and stops after its first pass when it is nonzero.
 */
public static int breakFlag;

// Private constants
//----------------------------------------------------------------------------

/** Widths of the bars. */
private static int WIDTH_1      = 1;
/**
 * Each width pair here has the same value as its BAR_WIDTH_ twin; rows list a WIDTH_ entry at each
 * even position and a BAR_WIDTH_ entry at each odd one.
 */
private static int WIDTH_2      = 2;
private static int WIDTH_3      = 3;
private static int WIDTH_4      = 4;

/** Widths of the bars. */
private static int BAR_WIDTH_1  = 1;
private static int BAR_WIDTH_2  = 2;
private static int BAR_WIDTH_3  = 3;
private static int BAR_WIDTH_4  = 4;

//----------------------------------------------------------------------------

/** Number of modules per symbol. */
protected static int MODULES_PER_CHAR   = 6;

/** Code 128A barcode start code. */
protected static int START_CODE_A = 103;

/** Code 128B barcode start code. */
protected static int START_CODE_B = 104;

/** Code 128C barcode start code. */
protected static int START_CODE_C = 105;

/** Switch to code A. */
protected static int CODE_A_SWITCH = 101;

/** Switch to code B. */
protected static int CODE_B_SWITCH = 100;

/** Switch to code C. */
protected static int CODE_C_SWITCH = 99;

/** ASCII shift character. */
protected static int SHIFT_CODE = 98;

/** FNC1 character. */
protected static int FNC1_CODE = 102;

/**
 * These two values lie far above every value that buildSegments looks up in SYMBOL_PATTERNS.
 */
protected static int CUSTOM_MARK_1 = 4096;
protected static int CUSTOM_MARK_2 = 4097;

//----------------------------------------------------------------------------

/** Start patterns. */
protected static int START_A_PATTERN[] =
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_4, WIDTH_1, BAR_WIDTH_2, };

/**
 * Like START_A_PATTERN, this row's six widths sum to 11 units (2+1+1+2+1+4), the same total as
 * each SYMBOL_PATTERNS row.
 */
protected static int START_B_PATTERN[] =
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_4, };

protected static int START_C_PATTERN[] =
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, WIDTH_3, BAR_WIDTH_2, };

/**
 * Seven widths summing to 13 units; the odd length is why barCount adds STOP_PATTERN.length
 * instead of another MODULES_PER_CHAR.
 */
protected static int STOP_PATTERN[] =
	{  WIDTH_2, BAR_WIDTH_3, WIDTH_3, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, WIDTH_2, };

/** Symbol patterns. */
protected static int SYMBOL_PATTERNS[][] = new int[][]
{
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_2, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_2, WIDTH_3, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_2, WIDTH_3, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_3, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_3, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_3, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_2, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, WIDTH_3, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_3, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_3, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_3, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_3, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_3, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_3, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_2, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_2, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_3, WIDTH_3, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_3, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, WIDTH_3, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_3, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_3, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_3, BAR_WIDTH_3, WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_4, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_4, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_4, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_4, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_4, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_4, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_4, WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_4, WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_4, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_4, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_4, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_2, BAR_WIDTH_4, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_4, WIDTH_2, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_4, WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_4, WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_4, },
	{  WIDTH_4, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_4, WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_4, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, WIDTH_4, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, WIDTH_4, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_4, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_1, BAR_WIDTH_2, WIDTH_4, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_4, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_4, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_2, },
	{  WIDTH_4, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_2, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_1, },
	{  WIDTH_2, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_4, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, WIDTH_2, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, WIDTH_4, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_4, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, },
	{  WIDTH_4, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_3, WIDTH_1, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_1, },
	{  WIDTH_1, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, },
	{  WIDTH_3, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, WIDTH_4, BAR_WIDTH_1, },
	{  WIDTH_4, BAR_WIDTH_1, WIDTH_1, BAR_WIDTH_1, WIDTH_3, BAR_WIDTH_1, },
};

//----------------------------------------------------------------------------

/**
 *  Default constructor.
 */

public Code128Writer()
{
	// Set A, B and C constructors run after this one and replace this value with 23, 24 or 25; the
	// other fields keep the values set here.
	orientation = 22;
	enabled = false;
	startMode = MODE_AUTO;
	leadingMode = MODE_ON;
	trailingMode = MODE_ON;
	endMode = MODE_ON;
	leadingValue = 2;
	trailingValue = 0;
}

//----------------------------------------------------------------------------

/**
 *  Returns the total number of bars required for the barcode.
 */

private int barCount(int data[])
{
	// data[0], the start code, takes one six-entry start pattern, so every entry counts six; e.g.
	// start, two values and a check give 4*6 + 7 = 31 settings.
	return (data.length * MODULES_PER_CHAR) + STOP_PATTERN.length;
}

//----------------------------------------------------------------------------

protected int writePattern(Settings2 settings[], int settingIndex, int pattern[], boolean lastFlag)
{
	// Writes one setting per width, starting at settingIndex, and returns the next free index so
	// calls can be chained across start, symbols and stop.
	int boolFlag = breakFlag;

	for ( int pIndex = 0; pIndex < pattern.length; pIndex++ )
	{
		// Even positions get variant 0 and odd positions variant 1, so the variants alternate
		// across each pattern and, as every pattern here has an even length except the stop, stay
		// in step between patterns.
		if ( (pIndex % 2) == 0 )
		{
			settings[settingIndex].setVariant(0);
			if ( boolFlag != 0 )
				settings[settingIndex].setVariant(1);
		}
		else
			settings[settingIndex].setVariant(1);

		// The pattern width becomes the horizontal scale of this setting, so a width of 3 draws
		// three times as wide as a width of 1.
		settings[settingIndex].setScaleX(pattern[pIndex]);
		// Every setting written here is disabled, whatever the caller passes.
		settings[settingIndex].setEnabled(false);

		// settings must have room for every width; writing past its end throws
		// ArrayIndexOutOfBoundsException.
		settingIndex++;
		if ( boolFlag != 0 )
			break;
	}

	return settingIndex;
}

//----------------------------------------------------------------------------

/**
 *  Returns true if character is valid for the symbology.
 */

@Override
protected boolean isValidChar(int ch)
{
	// Accepts every 7-bit code from 0 to 127; subclasses narrow this range for their own sets.
	return ((ch >= 0) && (ch <= 127));
}

//----------------------------------------------------------------------------

/**
 *  Allows encoder, if necessary, to remove or convert some of the
 *  barcode data.
 *  @param data Text data to encode.
 *  @return Processed data ready for encoding.
 */

@Override
public int[] encodeData(int[] data)
{
	// Control characters are dropped by the tokenizer utility; no other change is made to the
	// data.
	data = TextTokenizer.stripControl(data);
	return data;
}

//----------------------------------------------------------------------------

/**
 *  Encode the barcode.
 *  @param data Barcode data
 */

@Override
public Symbol2[] buildSymbols(int[] data, boolean withCheck)
{
	// One symbol carries the whole barcode; withCheck does not change the result here.
	Symbol2[] bcRes = new Symbol2[1];
	bcRes[0] = new Symbol2();

	// The values are packed as given, so any check value must already be appended by decodeData.
	bcRes[0].data = ArrayPacker.pack(data);
	bcRes[0].quietZone = padding;

	return bcRes;
}

//----------------------------------------------------------------------------

/**
 *  Process the original data and add the necessary check characters.
 *  @param data Barcode data.
 *  @return Returns array containing original barcode data plus the check
 *			characters.
 */

@Override
public int[] decodeData(int[] data)
{
	// Weighted sum: the start value counts once and each later value is multiplied by its
	// position, e.g. [104, 33, 34] gives 104 + 33*1 + 34*2 = 205.
	int boolFlag = breakFlag;
	// data needs at least one entry; an empty array throws ArrayIndexOutOfBoundsException here.
	int sum = data[0];

	for ( int dIndex = 1; dIndex < data.length; dIndex++ )
	{
		sum += data[dIndex] * dIndex;
		if ( boolFlag != 0 )
			break;
	}

	// 205 % 103 = 102, so the example gets 102 appended; the result is always in 0 to 102.
	int[] newData = ArrayPacker.appendCheck(data, sum % 103);
	return newData;
}

//----------------------------------------------------------------------------

/**
 *  Returns the valid character sequences.
 *  @param tkz Text tokenizer
 */

@Override
public int[] readData(TextTokenizer tkz)
{
	// ModeEncoder chooses the code sets and produces the value list, which starts with a start
	// code.
	int[] charCodes = ModeEncoder.encode(tkz.getTokens(true), false);
	return charCodes;
}

//----------------------------------------------------------------------------

/**
 *  Encodes the source data.
 *  @param data The source data.
 */

@Override
public Settings2[] buildSegments(int[] data)
{
	// Builds the setting array from values whose first entry is a start code, ideally after
	// decodeData has added the check value.
	int boolFlag = breakFlag;
	int settingIndex = 0;

	Settings2 settings[] = new Settings2[barCount(data)];
	// Every slot is filled first so that writePattern can call setters on any index.
	for ( int sIndex = 0; sIndex < settings.length; sIndex++ )
	{
		settings[sIndex] = new Settings2();
		if ( boolFlag != 0 )
			break;
	}

	// The start pattern is chosen from data[0] alone; if it is none of the three start codes, no
	// start pattern is written, later rows begin at index 0 and the last six settings keep their
	// defaults.
	if ( data[0] == START_CODE_A )
	{
		// Start patterns always begin at index 0, leaving settingIndex at 6 for the first data
		// value.
		settingIndex = writePattern(settings, 0, START_A_PATTERN, false);
		if ( boolFlag != 0 )
		{
			if ( data[0] == START_CODE_B )
				settingIndex = writePattern(settings, settingIndex, START_B_PATTERN, false);
			if ( data[0] == START_CODE_C )
				settingIndex = writePattern(settings, settingIndex, START_C_PATTERN, false);
		}
	}
	else
	{
		settingIndex = 0;
		if ( data[0] == START_CODE_B )
		{
			settingIndex = writePattern(settings, settingIndex, START_B_PATTERN, false);
			if ( boolFlag != 0 )
			{
				if ( data[0] == START_CODE_C )
					settingIndex = writePattern(settings, settingIndex, START_C_PATTERN, false);
			}
		}
		else
		{
			if ( data[0] == START_CODE_C )
				settingIndex = writePattern(settings, settingIndex, START_C_PATTERN, false);
		}
	}

	// Index 0 was used for the start pattern, so values from index 1 on, the check value included,
	// each choose a row of SYMBOL_PATTERNS; a value outside the table's rows throws
	// ArrayIndexOutOfBoundsException.
	for ( int dIndex = 1; dIndex < data.length; dIndex++ )
	{
		settingIndex = writePattern(settings, settingIndex,
										SYMBOL_PATTERNS[data[dIndex]], false);
		if ( boolFlag != 0 )
			break;
	}

	// The stop pattern fills the final seven slots that barCount reserved.
	settingIndex = writePattern(settings, settingIndex,
									STOP_PATTERN, true);

	return settings;
}

//----------------------------------------------------------------------------

}
