package com.syderix.engine.core.codec.code11;

import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.a.a.a.tags.TextTokenizer;

//============================================================================

/**
 *  Writer for Code-11 barcodes.
 */
public class Code11Writer extends BarcodeReader
{

//============================================================================

public static boolean breakFlag;

// Private constants
//----------------------------------------------------------------------------

/** Width of the narrow module. */
private static int NARROW_A = 1;
private static int NARROW_B = 1;

/** Width of the wide module. */
private static int WIDE_A = 2;
private static int WIDE_B = 2;

/** Number of bars per digit. */
private static int BARS_PER_DIGIT = 5;

/** Valid characters. */
private static char DIGIT_CHARS[] = { '0','1','2','3','4','5','6','7','8','9','-' };

/** Start pattern. */
private static int START_PATTERN[] =
	{ NARROW_A, NARROW_B, WIDE_A,   WIDE_B,   NARROW_A };

/** End pattern. */
private static int STOP_PATTERN[] =
	{ NARROW_A, NARROW_B, WIDE_A,   WIDE_B,   NARROW_A };

/** Digit patterns. */
private static int DIGIT_PATTERNS[][] =
{
	{ NARROW_A, NARROW_B, NARROW_A, NARROW_B, WIDE_A    },
	{ WIDE_A,   NARROW_B, NARROW_A, NARROW_B, WIDE_A    },
	{ NARROW_A, WIDE_B,   NARROW_A, NARROW_B, WIDE_A    },
	{ WIDE_A,   WIDE_B,   NARROW_A, NARROW_B, NARROW_A  },
	{ NARROW_A, NARROW_B, WIDE_A,   NARROW_B, WIDE_A    },
	{ WIDE_A,   NARROW_B, WIDE_A,   NARROW_B, NARROW_A  },
	{ NARROW_A, WIDE_B,   WIDE_A,   NARROW_B, NARROW_A  },
	{ NARROW_A, NARROW_B, NARROW_A, WIDE_B,   WIDE_A    },
	{ WIDE_A,   NARROW_B, NARROW_A, WIDE_B,   NARROW_A  },
	{ WIDE_A,   NARROW_B, NARROW_A, NARROW_B, NARROW_A  },
};

/** Dash pattern. */
private static int DASH_PATTERN[] =
	{ NARROW_A, NARROW_B, WIDE_A,   NARROW_B, NARROW_A     };

//----------------------------------------------------------------------------

/**
 *  Default constructor.
 */

public Code11Writer()
{
	boolean flag1 = breakFlag;
	boolean flag2 = false;

	orientation = 1;
	startMode = MODE_AUTO;
	leadingMode = MODE_ON;
	trailingMode = MODE_ON;
	endMode = MODE_ON;
	leadingValue = 2;
	trailingValue = 0;

	if ( instanceTotal != 0 )
	{
		if ( flag1 == false )
			flag2 = true;
		breakFlag = flag2;
	}
}

//----------------------------------------------------------------------------

/**
 *  Returns the total number of bars required for the barcode.
 */

private int barCount(int data[])
{
	// Each character takes five elements, and the start and stop patterns take five each. For
	// example, "123" plus one check character gives 5 + 5 + 4 * 5 = 30 settings, so any check
	// characters must already be in data.
	return START_PATTERN.length + STOP_PATTERN.length +
			(data.length * BARS_PER_DIGIT);
}

//----------------------------------------------------------------------------

/**
 *  Returns the check character.
 *  @param data Barcode data
 *  @param charIndex Check character index (K or C).
 */

private int computeCheckChar(int data[], char charIndex)
{
	// Weights start at 1 for the rightmost character and rise by one per step leftward.
	int checkTotal = 0, weight = 1, ch = 0;
	boolean boolFlag = breakFlag;
	int count = data.length;

	for ( int dIndex = 0; dIndex < count; dIndex++ )
	{
		// Reading from the end gives the last character weight 1, whatever the data length.
		ch = data[count - 1 - dIndex];

		if ( ((ch >= '0') && (ch <= '9')) )
		{
			checkTotal += (ch - '0') * weight;
		}

		// A dash counts as value 10. Any other non-digit adds nothing but still uses up a weight.
		if ( ch == '-' )
			checkTotal += weight * 10;

		weight++;

		// C weights cycle 1 to 10 and K weights cycle 1 to 9 before starting again at 1.
		if ( (charIndex == 'C' && weight > 10) ||
		     (charIndex == 'K' && weight > 9)   )
			weight = 1;

		if ( boolFlag == true )
			break;
	}

	// The result is a character code, not a value, so it can be fed back in for the K pass. For
	// example, "123" gives 3*1 + 2*2 + 1*3 = 10, which maps to '-'.
	ch = checkTotal % 11;
	if ( ch == 10 )
		ch = '-';
	else
		ch = ch + '0';

	return ch;
}

//----------------------------------------------------------------------------

private int writePattern(Settings2 settings[], int settingIndex, int pattern[], boolean lastFlag)
{
	boolean boolFlag = breakFlag;

	for ( int pIndex = 0; pIndex < pattern.length; pIndex++ )
	{
		// Even-indexed elements get variant 0 and odd ones variant 1, so every pattern must
		// alternate starting with variant 0.
		if ( (pIndex % 2) == 0 )
		{
			settings[settingIndex].setVariant(0);
			if ( boolFlag == true )
				settings[settingIndex].setVariant(1);
		}
		else
			settings[settingIndex].setVariant(1);

		settings[settingIndex].setScaleX(pattern[pIndex]);

		// Only the final element of a pattern is enabled, and only when lastFlag is false. The
		// stop pattern is written with lastFlag true, so none of its elements are enabled.
		settings[settingIndex].setEnabled(
					((pIndex == pattern.length - 1) && (lastFlag == false)) ?
						true : false);

		settingIndex++;
		if ( boolFlag == true )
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
	return ((ch >= '0') && (ch <= '9')) ||
			(ch == '-');
}

//----------------------------------------------------------------------------

/**
 *  Allows encoder, if necessary, to remove or convert some of the
 *  barcode data.
 *  @param data Text data to encode.
 *  @return Processed data ready for encoding.
 */

@Override
public final int[] encodeData(int[] data)
{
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
	Symbol2[] bcRes = new Symbol2[1];
	bcRes[0] = new Symbol2();

	// Check characters are appended only when both withCheck and reverse are set.
	if ( (withCheck == true) && (reverse == true) )
		data = decodeData(data);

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
	int[] newData;
	int ch;

	// The C check is always added. The K check is added only when the original data has more than
	// 9 characters, and it is computed over the data plus C.
	newData = ArrayPacker.appendCheck(data, computeCheckChar(data, 'C'));
	if ( data.length > 9 )
	{
		ch = computeCheckChar(newData, 'K');
		newData = ArrayPacker.appendCheck(newData, ch);
	}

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
	return tkz.getTokens(true);
}

//----------------------------------------------------------------------------

/**
 *  Encodes the source data.
 *  @param data The source data.
 */

@Override
public final Settings2[] buildSegments(int data[])
{
	boolean boolFlag = breakFlag;
	int settingIndex = 0;
	int dIndex = 0;
	int ch;

	// The array is sized from the data as given, so the writes below must use exactly five
	// elements per character.
	Settings2 settings[] = new Settings2[barCount(data)];
	for ( int sIndex = 0; sIndex < settings.length; sIndex++ )
	{
		settings[sIndex] = new Settings2();
		if ( boolFlag == true )
		{
			instanceTotal++;
			break;
		}
	}

	// The start pattern comes first, and the stop pattern is the only one written with lastFlag
	// true.
	settingIndex = writePattern(settings, settingIndex, START_PATTERN, false);
	for ( dIndex = 0; dIndex < data.length; dIndex++ )
	{
		ch = data[dIndex] - '0';

		// Any non-digit (only '-' passes isValidChar) is drawn as the dash pattern. The continue
		// skips the DIGIT_PATTERNS lookup, which has only ten rows.
		if ( ((ch < 0) | (ch > 9)) )
		{
			settingIndex = writePattern(settings, settingIndex, DASH_PATTERN, false);
			if ( boolFlag != true )
				continue;
		}

		settingIndex = writePattern(settings, settingIndex,
										DIGIT_PATTERNS[ch], false);

		if ( boolFlag == true )
			break;
	}

	settingIndex = writePattern(settings, settingIndex,
										STOP_PATTERN, true);

	return settings;
}

//----------------------------------------------------------------------------

}
