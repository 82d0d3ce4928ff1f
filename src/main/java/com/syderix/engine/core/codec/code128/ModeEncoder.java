/*
 * Turns a sequence of character values into Code 128 symbol values. It picks a start code, then
 * switches among MODE_CONTROL (set A), MODE_LOWER (set B) and MODE_DIGIT (set C, digit pairs) as
 * the input changes. encode drives everything: chooseMode fixes the start code, and the main loop
 * checks the active mode. It looks ahead with countDigits, allDigits and containsControl, and
 * calls mapChar to turn each character or digit pair into a symbol value. Each method with a loop
 * first copies the static Code128Writer.breakFlag into a local, and the paths described here are
 * those taken while it is zero.
 */
package com.syderix.engine.core.codec.code128;

class ModeEncoder {

    private static final int MODE_CONTROL = 1;
    private static final int MODE_LOWER = 2;
    private static final int MODE_DIGIT = 3;

    /**
     * Maps one input value to its symbol value in the given mode. FNC1_CODE and the sentinel
     * 1704224 both become FNC1_CODE. Mode 1 adds 64 to values below 32 (0 gives 64) and subtracts
     * 32 from the rest ('A', 65, gives 33). Mode 2 subtracts 32 ('a', 97, gives 65). Mode 3 joins
     * two digit characters, so '4' and '2' give 4*10+2 = 42. Any other mode yields -1, and next is
     * only read in mode 3.
     */
    private static int mapChar(int mode, int ch, int next) {
        int result;

        if (ch == 1704224) {
            result = Code128Writer.FNC1_CODE;
        } else if (ch == Code128Writer.FNC1_CODE) {
            result = Code128Writer.FNC1_CODE;
        } else {
            switch (mode) {
                case 1:
                    result = ch < ' ' ? ch + 64 : ch - 32;
                    break;
                case 2:
                    result = ch - 32;
                    break;
                case 3:
                    result = (((ch - 48) * 10) + next) - 48;
                    break;
                default:
                    result = -1;
                    break;
            }
        }

        return result;
    }

    /**
     * Exactly two digits, or at least four values that begin with four digits, select
     * START_CODE_C. A control value followed by a lowercase one selects START_CODE_A. Anything
     * else, including three digits such as "123", selects START_CODE_B.
     */
    private static int chooseMode(int[] data) {
        return data.length == 2 && isDigit(data[0]) && isDigit(data[1])
                ? Code128Writer.START_CODE_C
                : ((data.length >= 4) && (allDigits(data, 0, 4))
                ? Code128Writer.START_CODE_C
                : (data.length >= 2) && (isControl(data[0])) && (isLowerCase(data[1]))
                ? Code128Writer.START_CODE_A
                : Code128Writer.START_CODE_B);
    }

    /**
     * Accepts only ASCII '0' (48) through '9' (57).
     */
    private static boolean isDigit(int value) {
        return value >= 48 && value <= 57;
    }

    /**
     * The bound check lets callers pass an index just past the end, as encode does after its last
     * digit pair.
     */
    private static boolean isSentinelAt(int[] data, int index) {
        return (index < data.length) && (data[index] == 1704224);
    }

    /**
     * Returns false at the first non-digit among count values from start; both callers first check
     * that enough values remain.
     */
    private static boolean allDigits(int[] data, int start, int count) {
        int breakFlag = Code128Writer.breakFlag;
        int length = data.length;
        int i = start;

        while (i < start + count) {
            if (start + i >= length && breakFlag == 0) {
                return true;
            }

            if (!isDigit(data[i])) {
                return false;
            }

            i++;
            if (breakFlag != 0) {
                return true;
            }
        }

        return true;
    }

    /**
     * out[0] is the start code and, when isFnc1 is true, out[1] is FNC1_CODE, so charIndex starts
     * at 2 instead of 1. Results go into a fixed 2000-entry buffer, and longer output throws
     * ArrayIndexOutOfBoundsException. For example, "1234" with isFnc1 gives START_CODE_C,
     * FNC1_CODE, 12, 34, then a CODE_B_SWITCH that the final step drops.
     */
    protected static int[] encode(int[] data, boolean isFnc1) {
        int breakFlag = Code128Writer.breakFlag;
        int[] out = new int[2000];
        int charIndex;
        int startMode = chooseMode(data);
        int activeMode;

        // The active mode follows the start code: START_CODE_A gives MODE_CONTROL, START_CODE_B
        // gives MODE_LOWER and START_CODE_C gives MODE_DIGIT.
        selectMode: {
            if (startMode == Code128Writer.START_CODE_A) {
                activeMode = MODE_CONTROL;
                if (breakFlag == 0) {
                    break selectMode;
                }
            }
            if (startMode == Code128Writer.START_CODE_B) {
                activeMode = MODE_LOWER;
                if (breakFlag != 0) {
                    activeMode = MODE_DIGIT;
                }
            } else {
                activeMode = MODE_DIGIT;
            }
        }

        int i = 0;
        out[0] = startMode;

        if (isFnc1) {
            charIndex = 2;
            out[1] = Code128Writer.FNC1_CODE;
        } else {
            charIndex = 1;
        }

        while (i < data.length) {
            if (activeMode == MODE_DIGIT) {
                // Only whole pairs are written here. A run "12345" yields 12 and 34 and leaves i
                // on the '5', which is written in whatever set is switched to below.
                int digitCount = countDigits(data, i);
                int digitRun = 0;

                while (digitRun < digitCount / 2) {
                    out[charIndex++] = mapChar(MODE_DIGIT, data[i], data[i + 1]);
                    i += 2;
                    digitRun++;

                    if (breakFlag != 0) {
                        break;
                    }
                }

                digitSwitch: {
                    // After an even run: a sentinel at i becomes FNC1_CODE and set C is kept; a
                    // control value followed by a lowercase one switches to set A; otherwise the
                    // code switches to set B. At the end of input this last case adds a switch
                    // that is then dropped as trailing.
                    if (digitCount % 2 == 0) {
                        if (isSentinelAt(data, i)) {
                            out[charIndex++] = Code128Writer.FNC1_CODE;
                            i++;
                            activeMode = MODE_DIGIT;
                            if (breakFlag == 0) {
                                break digitSwitch;
                            }
                        }

                        if (i + 2 < data.length && isControl(data[i]) && isLowerCase(data[i + 1])) {
                            out[charIndex++] = Code128Writer.CODE_A_SWITCH;
                            activeMode = MODE_CONTROL;
                            if (breakFlag == 0) {
                                break digitSwitch;
                            }
                        }

                        out[charIndex++] = Code128Writer.CODE_B_SWITCH;
                        activeMode = MODE_LOWER;
                        if (breakFlag == 0) {
                            break digitSwitch;
                        }
                    }

                    // With an odd run the leftover digit is still at i, so the
                    // control-then-lowercase lookahead starts at i + 1.
                    if (i + 3 < data.length && isControl(data[i + 1]) && isLowerCase(data[i + 2])) {
                        out[charIndex++] = Code128Writer.CODE_A_SWITCH;
                        activeMode = MODE_CONTROL;
                        if (breakFlag != 0) {
                            out[charIndex++] = Code128Writer.CODE_B_SWITCH;
                            activeMode = MODE_LOWER;
                        }
                    } else {
                        out[charIndex++] = Code128Writer.CODE_B_SWITCH;
                        activeMode = MODE_LOWER;
                    }
                }

                if (breakFlag == 0) {
                    continue;
                }
            }

            // A digit switches to set C when at least five values remain from i and the first four
            // are digits. If the run is odd, one digit is first written in set A so that set C
            // gets whole pairs. For example, "12345" writes '1', switches, then writes 23 and 45.
            if (activeMode == MODE_CONTROL) {
                if (isDigit(data[i])) {
                    if (i + 4 < data.length && allDigits(data, i, 4)) {
                        if (countDigits(data, i) % 2 == 1) {
                            out[charIndex++] = mapChar(MODE_CONTROL, data[i], 0);
                            i++;
                        }

                        out[charIndex++] = Code128Writer.CODE_C_SWITCH;
                        activeMode = MODE_DIGIT;
                        if (breakFlag == 0) {
                            continue;
                        }
                    }

                    out[charIndex++] = mapChar(MODE_CONTROL, data[i], 0);
                    i++;
                    if (breakFlag == 0) {
                        continue;
                    }
                }

                // A lowercase value is shifted in singly, keeping set A, when at least two values
                // follow it and a control value comes before the next lowercase one. Otherwise the
                // code switches to set B without consuming it, so the next pass writes it in set
                // B.
                if (isLowerCase(data[i])) {
                    if (i + 2 < data.length && containsControl(data, i + 1)) {
                        out[charIndex++] = Code128Writer.SHIFT_CODE;
                        out[charIndex++] = mapChar(MODE_LOWER, data[i], 0);
                        i++;
                        if (breakFlag == 0) {
                            continue;
                        }
                    }

                    out[charIndex++] = Code128Writer.CODE_B_SWITCH;
                    activeMode = MODE_LOWER;
                    if (breakFlag == 0) {
                        continue;
                    }
                }

                out[charIndex++] = mapChar(MODE_CONTROL, data[i], 0);
                i++;
                if (breakFlag == 0) {
                    continue;
                }
            }

            // With breakFlag zero, every set C and set A branch above ends in continue, so only
            // MODE_LOWER reaches this point.
            if (activeMode != MODE_LOWER) {
                continue;
            }

            // Same look-ahead as in set A, but the odd leading digit is written with the
            // MODE_LOWER mapping.
            if (isDigit(data[i])) {
                if (i + 4 < data.length && allDigits(data, i, 4)) {
                    if (countDigits(data, i) % 2 == 1) {
                        out[charIndex++] = mapChar(MODE_LOWER, data[i], 0);
                        i++;
                    }

                    out[charIndex++] = Code128Writer.CODE_C_SWITCH;
                    activeMode = MODE_DIGIT;
                    if (breakFlag == 0) {
                        continue;
                    }
                }

                out[charIndex++] = mapChar(MODE_LOWER, data[i], 0);
                i++;
                if (breakFlag == 0) {
                    continue;
                }
            }

            // A control value is shifted in singly when at least two values follow it and no
            // further control value comes before the next lowercase one. Otherwise the code
            // switches to set A without consuming it. MODE_LOWER mapping would turn a control
            // value negative.
            if (isControl(data[i])) {
                if (i + 2 < data.length && !containsControl(data, i + 1)) {
                    out[charIndex++] = Code128Writer.SHIFT_CODE;
                    out[charIndex++] = mapChar(MODE_CONTROL, data[i], 0);
                    i++;
                    if (breakFlag == 0) {
                        continue;
                    }
                }

                out[charIndex++] = Code128Writer.CODE_A_SWITCH;
                activeMode = MODE_CONTROL;
                if (breakFlag == 0) {
                    continue;
                }
            }

            out[charIndex++] = mapChar(MODE_LOWER, data[i], 0);
            i++;
            if (breakFlag != 0) {
                break;
            }
        }

        // a trailing code set switch has no effect and is dropped
        if (out[charIndex - 1] == Code128Writer.CODE_A_SWITCH || out[charIndex - 1] == Code128Writer.CODE_B_SWITCH || out[charIndex - 1] == Code128Writer.CODE_C_SWITCH) {
            charIndex--;
        }

        // Copies only the charIndex entries used, so callers get an array of exactly the encoded
        // length.
        int[] trimmed = new int[charIndex];
        System.arraycopy(out, 0, trimmed, 0, charIndex);
        return trimmed;
    }

    /**
     * Any value up to 31 counts, negatives included.
     */
    private static boolean isControl(int value) {
        return value <= 31;
    }

    /**
     * Scans from start until a lowercase value or the end and returns true if a control value
     * comes first. For example, from index 1 of {'a', 1, 'b'} it meets 1 and returns true.
     */
    private static boolean containsControl(int[] data, int start) {
        boolean found = false;
        int breakFlag = Code128Writer.breakFlag;

        while (start < data.length && !isLowerCase(data[start])) {
            if (isControl(data[start])) {
                found = true;
                break;
            }

            start++;
            if (breakFlag != 0) {
                break;
            }
        }

        return found;
    }

    /**
     * Returns 0 when start is past the end or data[start] is not a digit.
     */
    private static int countDigits(int[] data, int start) {
        int breakFlag = Code128Writer.breakFlag;
        int count = 0;

        while (start < data.length && isDigit(data[start])) {
            count++;
            start++;
            if (breakFlag != 0) {
                break;
            }
        }

        return count;
    }

    /**
     * Covers 96 through 127, which includes the backtick and DEL as well as 'a' to 'z'.
     */
    private static boolean isLowerCase(int value) {
        return value >= 96 && value <= 127;
    }
}
