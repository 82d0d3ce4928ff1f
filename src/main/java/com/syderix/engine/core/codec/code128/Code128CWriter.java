package com.syderix.engine.core.codec.code128;

import com.a.a.a.tags.TextTokenizer;

//============================================================================

/**
 *  Writer class for Code 128 Set C.
 */

public class Code128CWriter extends Code128Writer
{

//----------------------------------------------------------------------------

public Code128CWriter()
{
	orientation = 25;
}

//----------------------------------------------------------------------------

/**
 *  Returns true if character is valid for the symbology.
 */

@Override
protected boolean isValidChar(int ch)
{
	// Digits only. encodeData pads the count to even, and readData packs pairs.
	return ((ch >= '0') && (ch <= '9'));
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
	// An odd digit count gets a trailing '0' so every digit has a partner. For example, "123"
	// becomes "1230".
	if ( (data.length % 2) != 0 )
	{
		int[] newData = new int[data.length + 1];
		System.arraycopy(data, 0, newData, 0, data.length);
		newData[data.length] = '0';
		data = newData;
	}
	return data;
}

//----------------------------------------------------------------------------

/**
 *  Returns the valid character sequences.
 *  @param tkz Text tokenizer
 */

@Override
public final int[] readData(TextTokenizer tkz)
{
	int boolFlag = breakFlag;
	int index, sValue, eValue;
	int[] tokens = tkz.getTokens(true);
	// This is half the token count rounded up, plus one slot for the start code. For example, 5
	// tokens give 3 + 1 = 4 codes.
	int[] charCodes = new int[((tokens.length + 1) / 2 ) + 1];
	charCodes[0] = START_CODE_C;

	for ( int tIndex = 0; tIndex < tokens.length; tIndex += 2 )
	{
		eValue = tokens[tIndex];
		eValue -= '0';
		sValue = 0;

		index = tIndex + 1;
		if ( index < tokens.length )
		{
			sValue = tokens[index];
			sValue -= '0';
		}

		// Each digit pair becomes one value from 0 to 99, so '4','2' gives 42. A lone final digit
		// is paired with 0, so "7" gives 70.
		charCodes[(tIndex / 2 ) + 1] = eValue * 10 + sValue;
		if ( boolFlag != 0 )
			break;
	}

	return charCodes;
}

//----------------------------------------------------------------------------

}
