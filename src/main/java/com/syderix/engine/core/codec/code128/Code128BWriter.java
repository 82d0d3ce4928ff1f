package com.syderix.engine.core.codec.code128;

import com.a.a.a.tags.TextTokenizer;

//============================================================================

/**
 *  Writer class for Code 128 Set B.
 */

public class Code128BWriter extends Code128Writer
{

//----------------------------------------------------------------------------

public Code128BWriter()
{
	orientation = 24;
}

//----------------------------------------------------------------------------

/**
 *  Returns true if character is valid for the symbology.
 */

@Override
protected boolean isValidChar(int ch)
{
	// 32 to 127 maps onto values 0 to 95 in readData.
	return ((ch >= 32) && (ch <= 127));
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
 *  Returns the valid character sequences.
 *  @param tkz Text tokenizer
 */

@Override
public final int[] readData(TextTokenizer tkz)
{
	int boolFlag = breakFlag;
	int[] tokens = tkz.getTokens(true);
	// Index 0 holds the start code, and each token is stored one position later.
	int[] charCodes = new int[tokens.length + 1];
	charCodes[0] = START_CODE_B;

	for ( int tIndex = 0; tIndex < tokens.length; tIndex++ )
	{
		// The Set B value is the character minus 32, so 'A' (65) gives 33 and 127 gives 95.
		charCodes[tIndex + 1] = tokens[tIndex] - ' ';
		if ( boolFlag != 0 )
			break;
	}

	return charCodes;
}

//----------------------------------------------------------------------------

}
