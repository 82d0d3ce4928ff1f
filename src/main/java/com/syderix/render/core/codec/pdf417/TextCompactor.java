/*
 * Packs characters into PDF417 text-compaction codewords. Each character is classed into one or
 * more of four sub-modes (upper, lower, mixed, punctuation) held as bit flags, then mapped to its
 * index 0..29 in the matching SYMBOL_TABLES row. It is emitted directly, behind a one-character
 * shift, or after a latch sequence that changes the current sub-mode. encodeText drives this walk,
 * pads the value list to an even length and joins each pair into one codeword. The static
 * Pdf417Encoder.jumpGuard is read by every table search and by encodeText, and it changes how far
 * their loops run.
 */
package com.syderix.render.core.codec.pdf417;

import com.a.a.a.codec.BarcodeReader;

class TextCompactor
{
	/**
	 * The flags are distinct bits so one character can hold several; space is upper, lower and
	 * mixed, giving 1|2|4 = 7.
	 */
	private static int MODE_UPPER = 1 /*0x1*/;
	private static int MODE_LOWER = 2 /*0x2*/;
	private static int MODE_MIXED = 4 /*0x4*/;
	private static int MODE_PUNCT = 8 /*0x8*/;
	private static int SHIFT_PUNCT = 9 /*0x9*/;
	private static int TAB_CODE = 10 /*0xa*/;
	private static int SHIFT_MIXED = 13 /*0xd*/;
	/**
	 * The latch, shift-upper and pad constants are above 255, so findIndexInMode can locate them
	 * by value without matching an 8-bit character.
	 */
	private static int LATCH_UPPER = 257 /*0x101*/;
	private static int LATCH_LOWER = 258 /*0x102*/;
	private static int LATCH_MIXED = 259 /*0x103*/;
	private static int LATCH_PUNCT = 260 /*0x104*/;
	private static int SHIFT_UPPER = 261 /*0x105*/;
	private static int PAD_CODE = 262 /*0x106*/;
	/**
	 * Appended when the value count is odd, so the last codeword gets its second half.
	 */
	private static int PAD_VALUE = 29 /*0x1d*/;
	/**
	 * Rows are upper, lower, mixed and punctuation, 30 entries each, and an entry's position is
	 * the value emitted for it: 'C' is 2 in row 0 and '#' is 15 in row 2.
	 */
	private static int[][] SYMBOL_TABLES = {{65 /*0x41*/, 66 /*0x42*/, 67 /*0x43*/, 68 /*0x44*/, 69 /*0x45*/, 70 /*0x46*/, 71 /*0x47*/, 72 /*0x48*/, 73 /*0x49*/, 74 /*0x4a*/, 75 /*0x4b*/, 76 /*0x4c*/, 77 /*0x4d*/, 78 /*0x4e*/, 79 /*0x4f*/, 80 /*0x50*/, 81 /*0x51*/, 82 /*0x52*/, 83 /*0x53*/, 84 /*0x54*/, 85 /*0x55*/, 86 /*0x56*/, 87 /*0x57*/, 88 /*0x58*/, 89 /*0x59*/, 90 /*0x5a*/, 32 /*0x20*/, LATCH_MIXED, LATCH_PUNCT, PAD_CODE}, {97 /*0x61*/, 98 /*0x62*/, 99 /*0x63*/, 100 /*0x64*/, 101 /*0x65*/, 102 /*0x66*/, 103 /*0x67*/, 104 /*0x68*/, 105 /*0x69*/, 106 /*0x6a*/, 107 /*0x6b*/, 108 /*0x6c*/, 109 /*0x6d*/, 110 /*0x6e*/, 111 /*0x6f*/, 112 /*0x70*/, 113 /*0x71*/, 114 /*0x72*/, 115 /*0x73*/, 116 /*0x74*/, 117 /*0x75*/, 118 /*0x76*/, 119 /*0x77*/, 120 /*0x78*/, 121 /*0x79*/, 122 /*0x7a*/, 32 /*0x20*/, LATCH_LOWER, LATCH_PUNCT, PAD_CODE}, {48 /*0x30*/, 49 /*0x31*/, 50 /*0x32*/, 51 /*0x33*/, 52 /*0x34*/, 53 /*0x35*/, 54 /*0x36*/, 55 /*0x37*/, 56 /*0x38*/, 57 /*0x39*/, 38 /*0x26*/, SHIFT_MIXED, SHIFT_PUNCT, 44 /*0x2c*/, 58 /*0x3a*/, 35 /*0x23*/, 45 /*0x2d*/, 46 /*0x2e*/, 36 /*0x24*/, 47 /*0x2f*/, 43 /*0x2b*/, 37 /*0x25*/, 42 /*0x2a*/, 61 /*0x3d*/, 94 /*0x5e*/, SHIFT_UPPER, 32 /*0x20*/, LATCH_MIXED, LATCH_UPPER, PAD_CODE}, {59 /*0x3b*/, 60 /*0x3c*/, 62 /*0x3e*/, 64 /*0x40*/, 91 /*0x5b*/, 92 /*0x5c*/, 93 /*0x5d*/, 95 /*0x5f*/, 96 /*0x60*/, 126 /*0x7e*/, 33 /*0x21*/, SHIFT_MIXED, SHIFT_PUNCT, 44 /*0x2c*/, 58 /*0x3a*/, TAB_CODE, 45 /*0x2d*/, 46 /*0x2e*/, 36 /*0x24*/, 47 /*0x2f*/, 34 /*0x22*/, 124 /*0x7c*/, 42 /*0x2a*/, 40 /*0x28*/, 41 /*0x29*/, 63 /*0x3f*/, 123 /*0x7b*/, 125 /*0x7d*/, 39 /*0x27*/, LATCH_UPPER}};

	private static int modesOf(char c){
		int modes = 0;
		if(isUpper(c))
			modes |= MODE_UPPER;

		if(isLower(c))
			modes |= MODE_LOWER;

		if(isMixedChar(c))
			modes |= MODE_MIXED;

		if(isPunctChar(c))
			modes |= MODE_PUNCT;

		return modes;
	}

	/**
	 * Returns -1 unless mode is exactly one of the four flags; a combined set such as 3 gives -1.
	 */
	private static int valueInMode(char c, int mode){
		if(mode == MODE_UPPER)
			return upperIndex(c);
		else if(mode == MODE_LOWER)
			return lowerIndex(c);
		else if(mode == MODE_MIXED)
			return mixedIndex(c);
		else if(mode == MODE_PUNCT)
			return punctIndex(c);
		else
			return -1;
	}

	/* Tables 0..3 hold the upper, lower, mixed and punctuation sub-modes. */
	private static int findIndexInMode(int val, int mode){
		// Searches a row by value and returns the position or -1: LATCH_PUNCT in the upper row
		// gives 28, and SHIFT_UPPER in the mixed row gives 25.
		boolean flag = Pdf417Encoder.jumpGuard;
		int table = 0;
		if(mode == MODE_LOWER)
			table = 1;
		else if(mode == MODE_MIXED)
			table = 2;
		else if(mode == MODE_PUNCT)
			table = 3;

		for(int i=0;i < SYMBOL_TABLES[table].length ;i++){
			if(SYMBOL_TABLES[table][i] == val)
				return i;
			if(flag == true )
				break;
			}
			 
		return -1;
	}

	/**
	 * Picks one sub-mode by fixed priority upper, lower, mixed, punctuation; for a shift, only
	 * upper and punctuation qualify. Returns 0 when no allowed bit is set, as for a digit with
	 * prevShift true.
	 */
	private static int firstModeBit(int modes, boolean prevShift){
		if(prevShift == false){
			if((MODE_UPPER & modes )> 0)
				return MODE_UPPER;
			else if( (MODE_LOWER & modes)> 0)
				return MODE_LOWER;
			else if((MODE_MIXED & modes )> 0)
				return MODE_MIXED;
			else if( (MODE_PUNCT & modes)> 0)
				return MODE_PUNCT;
		}
		else{
			if((MODE_UPPER & modes )> 0)
				return MODE_UPPER;
			else if( (MODE_PUNCT & modes)> 0)
				return MODE_PUNCT;
		}

		return 0;
	}

	/* Packs each pair of sub-mode values into one codeword (first * 30 + second); result[0] holds the codeword count. */
	public static int [] encodeText(int[] ubytes, int ubytesOff, int len){
		// The comments below follow the path taken while Pdf417Encoder.jumpGuard is false.
		boolean flag = Pdf417Encoder.jumpGuard;
		// Three slots per character covers the longest emission: two latch values plus the
		// character, or a shift value plus the character.
		int[] segments = new int[len * 3];
		// Encoding starts in the upper sub-mode, so leading capitals need no latch.
		int previous = MODE_UPPER;
		int count = 0;

		for(int i=0; i < len; i++){
			char currentChar = (char)ubytes[ubytesOff + i];
			int currentMode = modeBitsOf(currentChar, previous);
			int next;

			encode:
			{
				if((currentMode & previous) > 0){
					segments[count++] = valueInMode(currentChar, previous);
					if( flag == false ){
						next = previous;
						break encode;
					}
				}/* if same mode */

				// A shift is chosen only when the following character fits the current mode again,
				// or when the current character is among the last two, where the next-character
				// test is skipped. In upper mode "A!BC" shifts for '!', while "A!!BC" latches.
				boolean moreCharFit = !(((i+1) < (len-1)) && (modeBitsOf((char)ubytes[ubytesOff + i + 1], previous) & previous) == 0);
				// Shifts go into punctuation from any mode and into upper only from lower.
				// shiftCode gives 29 or 27, the character's index in the shifted-to row follows,
				// and previous is kept.
				if(moreCharFit && canShift(previous, currentMode)){
					int shiftMode = firstModeBit(currentMode, true);
					segments[count++] = shiftCode(previous, shiftMode);
					segments[count++] = valueInMode(currentChar, shiftMode);
					if( flag == false ){
						next = previous;
						break encode;
					}
				}/* if current can shift */

				// The target is the character's highest-priority sub-mode; the blocks below emit a
				// latch sequence chosen by the current and target modes.
				next = firstModeBit(currentMode, false);
				latch:
				{
					// From upper, a switch to lower emits 27, to mixed 28, and to punctuation 28
					// then 25.
					if(previous == MODE_UPPER){
						if(next == MODE_LOWER){
							segments[count++] = findIndexInMode(LATCH_MIXED, MODE_UPPER);
							if( flag == false )
								break latch;
						}

						if(next == MODE_MIXED){
							segments[count++] = findIndexInMode(LATCH_PUNCT, MODE_UPPER);
							if( flag == false )
								break latch;
						}

						segments[count++] = findIndexInMode(LATCH_PUNCT, MODE_UPPER);
						segments[count++] = findIndexInMode(SHIFT_UPPER, MODE_MIXED);
						if( flag == false )
							break latch;
					}

					// From lower, a switch to upper emits 28 then 28, to mixed 28, and to
					// punctuation 28 then 25.
					if(previous == MODE_LOWER){
						if(next == MODE_UPPER){
							segments[count++] = findIndexInMode(LATCH_PUNCT, MODE_LOWER);
							segments[count++] = findIndexInMode(LATCH_UPPER, MODE_MIXED);
							if( flag == false )
								break latch;
						}

						if(next == MODE_MIXED){
							segments[count++] = findIndexInMode(LATCH_PUNCT, MODE_LOWER);
							if( flag == false )
								break latch;
						}

						segments[count++] = findIndexInMode(LATCH_PUNCT, MODE_LOWER);
						segments[count++] = findIndexInMode(SHIFT_UPPER, MODE_MIXED);
						if( flag == false )
							break latch;
					}

					// From mixed, a switch to upper emits 28, to lower 27, and to punctuation 25.
					if(previous == MODE_MIXED){
						if(next == MODE_UPPER){
							segments[count++] = findIndexInMode(LATCH_UPPER, MODE_MIXED);
							if( flag == false )
								break latch;
						}

						if(next == MODE_LOWER){
							segments[count++] = findIndexInMode(LATCH_MIXED, MODE_MIXED);
							if( flag == false )
								break latch;
						}

						segments[count++] = findIndexInMode(SHIFT_UPPER, MODE_MIXED);
						if( flag == false )
							break latch;
					}

					// Reached when previous is punctuation: a switch to upper emits 29, to lower
					// 29 then 27, and to mixed 29 then 28.
					if(next == MODE_UPPER){
						segments[count++] = findIndexInMode(LATCH_UPPER, MODE_PUNCT);
						if( flag == false )
							break latch;
					}

					if(next == MODE_LOWER){
						segments[count++] = findIndexInMode(LATCH_UPPER, MODE_PUNCT);
						segments[count++] = findIndexInMode(LATCH_MIXED, MODE_UPPER);
						if( flag == false )
							break latch;
					}

					segments[count++] = findIndexInMode(LATCH_UPPER, MODE_PUNCT);
					segments[count++] = findIndexInMode(LATCH_PUNCT, MODE_UPPER);
				}

				// The character's index in the row just latched to; next becomes the current mode
				// for the following character.
				segments[count++] = valueInMode(currentChar, next);
			}

			if( flag == true )
				break;

			previous = next;
		}

		// For example "A" yields values 0 then 29, packed into the single codeword 29.
		if(count % 2 != 0){
			segments[count++] = PAD_VALUE;
		}

		// For "ab", the values are latch 27, then 0, 1 and pad 29, giving codewords 27*30+0 = 810
		// and 1*30+29 = 59, so the result is {2, 810, 59}.
		len = count / 2;
		int[] result = new int[len + 1];
		result[0] = len;
		for(int i=0; i<len ; i++ ){
			result[i+1] = segments[i*2]*30 + segments[i*2+1];
			if( flag == true )
				break;
		}

		if(BarcodeReader.instanceTotal != 0)
			Pdf417Encoder.jumpGuard = !flag;

		return result;
	}

	/**
	 * Builds a character's sub-mode flag set; encodeText uses it for both the current and the
	 * following character.
	 */
	private static int modeBitsOf(char c, int prevMode){
		int modes = 0;

		if(isUpper(c))
			modes |= MODE_UPPER;

		if(isLower(c))
			modes |= MODE_LOWER;

		if(isMixedChar(c))
			modes |= MODE_MIXED;

		if(isPunctChar(c))
			modes |= MODE_PUNCT;

		return modes;
	}

	/**
	 * Space counts as upper, so it can be emitted as 26 without leaving upper mode.
	 */
	private static boolean isUpper(char c){
		return ( (c >= 'A' && c <= 'Z') || c == ' ');
	}

	/**
	 * acceptance is the character's flag set; true when it includes punctuation, or when the mode
	 * is lower and the character can be upper.
	 */
	private static boolean canShift(int curmode, int acceptance){
		return ((MODE_PUNCT & acceptance) != 0 || (curmode == MODE_LOWER && (MODE_UPPER & acceptance) != 0));
	}

	/**
	 * A..Z map to 0..25 and space to 26, matching row 0; anything else gives -1.
	 */
	private static int upperIndex(char c){
		if(c >='A' && c <= 'Z')
			return (c - 'A');
		else if(c == ' ')
			return 26;

		return -1;
	}

	private static boolean needsLatch(int curmode, int mode){
		return (curmode == MODE_MIXED || (curmode == MODE_UPPER && mode == MODE_MIXED) ||
				(curmode == MODE_LOWER && mode == MODE_MIXED) || (curmode == MODE_PUNCT && mode == MODE_UPPER));
	}

	/**
	 * 29 shifts into punctuation and 27 into upper; -1 for any other target.
	 */
	private static int shiftCode(int curmode, int mode){
		if(mode == MODE_PUNCT)
			return 29;
		else if(mode == MODE_UPPER)
			return 27;

		return -1;
	}

	private static boolean isLower(char c){
		return ( (c >= 'a' && c <= 'z') || c == ' ') ;
	}

	/**
	 * a..z map to 0..25 and space to 26, matching row 1; anything else gives -1.
	 */
	private static int lowerIndex(char c){
		if(c >= 'a' && c <= 'z')
			return (c - 'a');
		else if(c == ' ')
			return 26;

		return -1;
	}

	/**
	 * Digits match directly, so the scan of the mixed row starts at 10, past the ten digit
	 * entries.
	 */
	private static boolean isMixedChar(char c){
		if( (c >= '0' && c <= '9'))
			return true;

		boolean flag = Pdf417Encoder.jumpGuard;
		for(int i=10;i< SYMBOL_TABLES[2].length ; i++){
			if(c == SYMBOL_TABLES[2][i])
				return true;

			if(flag == true )
				break;
		}

		return false;
	}

	/**
	 * Linear search of the mixed row that returns the position, or -1 when absent.
	 */
	private static int mixedIndex(char c){
		boolean flag = Pdf417Encoder.jumpGuard;
		for(int i=0;i< SYMBOL_TABLES[2].length ; i++){
			if(c == SYMBOL_TABLES[2][i])
				return i;

			if(flag == true )
				break;
		}

		return -1;
	}

	/**
	 * True when the character appears anywhere in the punctuation row.
	 */
	private static boolean isPunctChar(char c){
		boolean flag = Pdf417Encoder.jumpGuard;
		for(int i=0;i< SYMBOL_TABLES[3].length ; i++){
			if(c == SYMBOL_TABLES[3][i])
				return true;

			if(flag == true )
				break;
		}

		return false;
	}

	/**
	 * Position in the punctuation row, so ';' gives 0 and '?' gives 25; -1 when absent.
	 */
	private static int punctIndex(char c){
		boolean flag = Pdf417Encoder.jumpGuard;
		for(int i=0;i< SYMBOL_TABLES[3].length ; i++){
			if(c == SYMBOL_TABLES[3][i])
				return i;

			if(flag == true )
				break;
		}

		return -1;
	}
}
