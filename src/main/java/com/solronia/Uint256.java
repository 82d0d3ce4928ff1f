/*
 * Holds an unsigned 256-bit value as sixteen 16-bit limbs stored in longs, most significant first,
 * with the same parsing, arithmetic, comparison and hex output as Uint128 but twice the width.
 * Text goes through detectRadix to pick decimal or hex, and parseWithRadix then either builds the
 * value with multiply and add or fills limbs straight from hex digits. Every loop here checks
 * Uint128.loopGuard, so that one static flag controls both classes. Limbs are kept within 0 to
 * 0xFFFF.
 */
package com.solronia;

/*
Simple 256-bit fixed size unsigned integer implementation
*/
public class Uint256 {
	private static final String[] signs = { "".intern(), "".intern() };
	/**
	 * Sixteen 16-bit limbs give 256 bits, which sets the loop bounds, the multiply offsets and the
	 * 64-digit hex limit.
	 */
	private static int limbCount = 16;
	// 16-bit limbs, limbs[0] is the most significant one
	private long[] limbs;
	private int sign = 0;
	private static int invalidState = 0;
	private static int decimalState = 1;
	/**
	 * These are the parse-mode codes passed from detectRadix to parseWithRadix; with invalidState
	 * no limb is written and the value stays zero.
	 */
	private static int hexState = 2;

	public Uint256() {
		if (limbs == null) {
			limbs = new long[limbCount];
		}
		clear();
	}

	/**
	 * Fills only limbs 12 to 15 from the 64 bits of value, keeping two's-complement bits, so -1
	 * becomes 2^64-1 and the upper limbs stay zero.
	 */
	public Uint256(long value) {
		if (limbs == null) {
			limbs = new long[limbCount];
		}

		clear();
		limbs[limbCount - 1] = value & 0xFFFF;
		limbs[limbCount - 2] = (value >> 16) & 0xFFFF;
		limbs[limbCount - 3] = (value >> 32) & 0xFFFF;
		limbs[limbCount - 4] = (value >> 48) & 0xFFFF;
	}

	/**
	 * Any hex letter makes the text hex, otherwise it is decimal. Empty text, or text with
	 * characters outside 0-9, A-F and a-f, leaves zero.
	 */
	public Uint256(String str) {
		if (limbs == null) {
			limbs = new long[limbCount];
		}

		clear();

		if (str.length() != 0) {
			int parseMethod = detectRadix(str);

			if (parseMethod != invalidState) {
				parseWithRadix(str, parseMethod);
			}
		}
	}

	/**
	 * Radix 16 treats digit-only text as hex, radix 10 with hex letters gives zero, and any other
	 * radix becomes invalidState, which also gives zero.
	 */
	public Uint256(String str, int radix) {
		if (limbs == null) {
			limbs = new long[limbCount];
		}

		clear();

		if (str.length() != 0) {
			int parseMethod = detectRadix(str);

			if (parseMethod == invalidState) {
				return;
			}

			if (parseMethod == hexState && radix == 10) {
				return;
			}
			parseWithRadix(str, radix == 16 ? hexState : radix == 10 ? decimalState : invalidState);
		}
	}

	/**
	 * Returns 0 for any other character. Input is upper-cased before it gets here.
	 */
	private int hexDigitValue(char ch) {
		if (ch >= '0' && ch <= '9') {
			return ch - 48;
		}
		if (ch >= 'A' && ch <= 'F') {
			return ch - 65 + 10;
		}
		if (ch >= 'a' && ch <= 'f') {
			return ch - 65 + 10;
		}

		return 0;
	}

	/**
	 * Scanning continues after a hex letter is found, so one invalid character anywhere still
	 * gives invalidState.
	 */
	private int detectRadix(String input) {
		int detected = decimalState;

		for (int i = 0; i < input.length(); ++i) {
			char digit = input.charAt(i);

			if (digit >= '0' && digit <= '9') {
				if (Uint128.loopGuard) {
					break;
				}
				continue;
			}

			detected = hexState;

			if (digit >= 'A' && digit <= 'F') {
				if (Uint128.loopGuard) {
					break;
				}
				continue;
			}

			if (digit >= 'a' && digit <= 'f') {
				if (Uint128.loopGuard) {
					break;
				}
				continue;
			}

			return invalidState;
		}

		return detected;
	}

	/**
	 * Divides limb by limb from the top, adding the running remainder shifted 16 bits to each next
	 * limb. With limbs 14 and 15 holding 1 and 5 and divisor 3, the quotient's limb 15 is 65541/3
	 * = 21847. A divisor of 0 throws ArithmeticException.
	 */
	public static Uint256 divideByInt(Uint256 dividend, int divisor) {
		Uint256 quotient = new Uint256();

		int remainder = 0;
		for (int i = 0; i < limbCount; ++i) {
			long current = (dividend.limbs[i] & 0xFFFF) + ((long) remainder << 16);
			quotient.limbs[i] = current / divisor;
			remainder = (int) (current % divisor);

			if (Uint128.loopGuard) {
				break;
			}
		}

		return quotient;
	}

	/**
	 * The carry is bit 16 of each limb sum and moves toward limb 0, where any final carry is
	 * dropped, so the sum is taken modulo 2^256.
	 */
	public static Uint256 add(Uint256 a, Uint256 b) {
		Uint256 result = new Uint256();

		long carry = 0;
		for (int i = limbCount - 1; i > 0; --i) {
			long sum = a.limbs[i] + b.limbs[i] + carry;
			result.limbs[i] = 0xFFFF & sum;
			carry = (sum >> 16) & 0xFFFF;

			if (Uint128.loopGuard) {
				break;
			}
		}

		long sumLow = a.limbs[0] + b.limbs[0] + carry;
		result.limbs[0] = sumLow & 0xFFFF;
		return result;
	}

	private void clear() {
		for (int i = 0; i < limbCount; ++i) {
			limbs[i] = 0;

			if (Uint128.loopGuard) {
				break;
			}
		}
	}

	/**
	 * For decimal text, each character multiplies the running total by 10 and adds the digit, then
	 * the result is copied limb by limb into this object.
	 */
	private void parseWithRadix(String str, int radix) {
		String upperCaseStr = str.toUpperCase();
		int index = 0;

		if (radix == decimalState) {
			Uint256 result = new Uint256();
			Uint256 base = new Uint256();
			base.limbs[limbCount - 1] = 10;

			for (int i = 0; i < upperCaseStr.length(); ++i) {
				result = multiply(result, base);
				result = add(result, new Uint256(upperCaseStr.charAt(i) - 48));

				if (Uint128.loopGuard) {
					break;
				}
			}

			for (int i = 0; i < limbCount; ++i) {
				this.limbs[i] = result.limbs[i];

				if (Uint128.loopGuard) {
					break;
				}
			}

			if (!Uint128.loopGuard) {
				return;
			}
		}

		// Packs hex digits from the string's end into limbs 15, 14 and onward, four per limb at
		// shifts of 0, 4, 8 and 12 bits. After 64 digits the index passes limb 0 and the loop
		// stops, so longer strings keep only their last 64 digits.
		if (radix == hexState) {
			int currentDigitIndex = limbCount - 1;
			for (index = 0; index < upperCaseStr.length(); ++index) {

				limbs[currentDigitIndex] += hexDigitValue(upperCaseStr.charAt(upperCaseStr.length() - 1 - index)) << (index % 4) * 4;
				if (index % 4 == 3) {
					--currentDigitIndex;
					if (currentDigitIndex < 0 && !Uint128.loopGuard) {
						break;
					}
				}

				if (Uint128.loopGuard) {
					break;
				}
			}
		}
	}

	/**
	 * Same division loop as divideByInt, but only the remainder left after limb 15 is returned.
	 */
	public static int remainderByInt(Uint256 dividend, int divisor) {
		Uint256 quotient = new Uint256();

		int remainder = 0;
		for (int i = 0; i < limbCount; ++i) {
			long current = (dividend.limbs[i] & 0xFFFF) + ((long) remainder << 16);
			quotient.limbs[i] = current / divisor;
			remainder = (int) (current % divisor);

			if (Uint128.loopGuard) {
				break;
			}
		}

		return remainder;
	}

	/**
	 * A negative limb difference is fixed by adding 65536 and borrowing one from the next higher
	 * limb. A borrow left after limb 0 is dropped, so 0 - 1 gives 2^256-1.
	 */
	public static Uint256 subtract(Uint256 a, Uint256 b) {
		Uint256 result = new Uint256();

		long borrow = 0;
		for (int i = limbCount - 1; i > 0; --i) {
			long diff = a.limbs[i] - b.limbs[i] - borrow;
			result.limbs[i] = (diff >= 0) ? diff : diff + 65536;
			borrow = (diff >= 0) ? 0 : 1;

			if (Uint128.loopGuard) {
				break;
			}
		}

		long diffLow = a.limbs[0] - b.limbs[0] - borrow;
		result.limbs[0] = (diffLow < 0) ? diffLow + 65536 : diffLow;

		return result;
	}

	/**
	 * Decides at the most significant limb that differs, which is right because every limb is
	 * within 0..0xFFFF.
	 */
	public static int compare(Uint256 a, Uint256 b) {
		int result = 0;

		for (int i = 0; i < limbCount; ++i) {
			if (a.limbs[i] > b.limbs[i]) {
				result = 1;
				break;
			}

			if (a.limbs[i] < b.limbs[i]) {
				result = -1;
				break;
			}

			if (Uint128.loopGuard) {
				break;
			}
		}

		return result;
	}

	/**
	 * Adds the partial product of each pair of nonzero limbs. Pair (i, j) puts its low 16 bits at
	 * limb i+j-15 and its high bits at limb i+j-16, so 0x10000 * 0x10000 uses limbs 14 and 14 and
	 * sets limb 13, which is 2^32.
	 */
	public static Uint256 multiply(Uint256 a, Uint256 b) {
		Uint256 result = new Uint256();

		for (int i = 0; i < limbCount; ++i) {
			if (a.limbs[i] == 0) {
				if (Uint128.loopGuard) {
					break;
				}
				continue;
			}

			for (int j = 0; j < limbCount; ++j) {
				if (b.limbs[j] == 0) {
					if (Uint128.loopGuard) {
						break;
					}
					continue;
				}

				// Overflow yields zero
				if (i + j < limbCount - 1) {
					// When i+j is under 15, the product's low half would sit above limb 0.
					return new Uint256();
				}

				Uint256 tempResult = new Uint256();
				long product = a.limbs[i] * b.limbs[j];
				tempResult.limbs[i + j - (limbCount - 1)] = 0xFFFF & product;

				// This is the case i+j equal to 15: the low half fills limb 0, so a product above
				// 0xFFFF overflows.
				if (i + j < limbCount) {
					if (product > 0xFFFF) {
						return new Uint256();
					}
				}

				// When i+j is at least 16, the high half fits one limb above the low half.
				if (i + j >= limbCount) {
					tempResult.limbs[i + j - (limbCount)] = (product >> 16) & 0xFFFF;
				}
				result = add(result, tempResult);

				if (Uint128.loopGuard) {
					break;
				}
			}

			if (Uint128.loopGuard) {
				break;
			}
		}

		return result;
	}

	/**
	 * Index 0 is the most significant limb, and an index outside 0..15 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getLimb(int index) {
		return (int) (limbs[index] & 0xFFFF);
	}

	/**
	 * Always gives 64 uppercase hex digits after the signs entry, four per limb from the most
	 * significant, so 255 prints as 62 zeros and then FF.
	 */
	@Override
	public String toString() {
		String result = sign >= 0 ? signs[0] : signs[1];

		for (int i = 0; i < limbCount; ++i) {
			long nibble = (limbs[i] & 0xF000) >> 12;
			result += ((nibble < 10) ? (char) (nibble + 48) : (char) (nibble + 65 - 10));
			nibble = (limbs[i] & 0x0F00) >> 8;
			result += ((nibble < 10) ? (char) (nibble + 48) : (char) (nibble + 65 - 10));
			nibble = (limbs[i] & 0x00F0) >> 4;
			result += ((nibble < 10) ? (char) (nibble + 48) : (char) (nibble + 65 - 10));
			nibble = limbs[i] & 0x000F;
			result += ((nibble < 10) ? (char) (nibble + 48) : (char) (nibble + 65 - 10));

			if (Uint128.loopGuard) {
				break;
			}
		}

		return result;
	}
}
