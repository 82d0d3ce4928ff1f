/*
 * Turns a tokenized message into data codewords, held in a fixed 2700-entry buffer with a running
 * count. encode reads the tokens and tag list and first adds MACRO_OPTIONAL when its tag calls for
 * it. It then either splits the input into numeric, text and byte runs or encodes all of it in the
 * single mode set by compactionMode. Each run gets a latch or shift codeword, and its body comes
 * from ByteCompaction, TextCompactor or NumericCompaction through appendCodewords. currentMode
 * records the last mode entered, so a lone byte after text can use a shift instead of a latch.
 */
package com.syderix.render.core.codec.pdf417;

import com.a.a.a.tags.EciInfo;
import com.a.a.a.tags.TagList;
import com.a.a.a.tags.TextTokenizer;

class Pdf417Encoder2 {
    private int codewordCount;
    /**
     * addCodeword writes here without a bounds check, so output past 2700 codewords throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] codewords = new int[2700];
    /**
     * 1 is text, 2 is byte and 3 is numeric, as set by encodeText, encodeByteRun and
     * encodeNumeric.
     */
    private int currentMode;
    private int[] input;
    private TagList segmentInfo;
    /**
     * 0 selects automatic splitting in encode; 1, 2 and 3 force text, byte or numeric for the
     * whole input, and other values add no data codewords.
     */
    public int compactionMode = 0;

    public Pdf417Encoder2() {
        reset();
    }

    /**
     * Runs from the constructor while compactionMode still holds its initial 0, so currentMode
     * starts at 1; assigning compactionMode later does not re-run it.
     */
    private void reset() {
        this.codewordCount = 0;
        this.input = null;
        this.segmentInfo = null;
        switch (this.compactionMode) {
            case 1:
            case 2:
            case 3:
                this.currentMode = this.compactionMode;
                if (!Pdf417Encoder.jumpGuard) {
                    return;
                }
                break;
        }
        this.currentMode = 1;
    }

    private void addCodeword(int value) {
        this.codewords[this.codewordCount] = value;
        this.codewordCount++;
    }

    private boolean isPrintable(int ch) {
        return (ch >= 32 && ch <= 126) || ch == 9 || ch == 10 || ch == 13;
    }

    private boolean isDigit(int ch) {
        return ch >= 48 && ch <= 57;
    }

    /**
     * Counts printable characters from offset, stopping at a non-printable one or where a run of
     * 13 or more digits begins, so that run is left for numeric compaction.
     */
    private int countPrintable(int[] data, int offset, int length) {
        int count = 0;
        while (count < length && (isPrintable(data[offset + count]) || Pdf417Encoder.jumpGuard)
                && (!isDigit(data[offset + count]) || countDigits(data, offset + count, length - count) < 13 || Pdf417Encoder.jumpGuard)) {
            count++;
            if (Pdf417Encoder.jumpGuard) {
                break;
            }
        }
        return count;
    }

    private int countDigits(int[] data, int offset, int length) {
        int count = 0;
        while (count < length && (isDigit(data[offset + count]) || Pdf417Encoder.jumpGuard)) {
            count++;
            if (Pdf417Encoder.jumpGuard) {
                break;
            }
        }
        return count;
    }

    /**
     * Returns the byte run's length: the distance to the first position where countPrintable finds
     * five or more printable characters, or length if there is none.
     */
    private int findSegmentEnd(int[] data, int offset, int length) {
        int count = 0;
        while (count < length) {
            position: {
                if (isPrintable(data[offset + count])) {
                    if (countPrintable(data, offset + count, length - count) < 5) {
                        break position;
                    }
                    if (!Pdf417Encoder.jumpGuard) {
                        return count;
                    }
                }
                if (isDigit(data[offset + count]) && countDigits(data, offset + count, length - count) >= 13 && !Pdf417Encoder.jumpGuard) {
                    return count;
                }
            }
            count++;
            if (Pdf417Encoder.jumpGuard) {
                break;
            }
        }
        return count;
    }

    private void encodeByteRun(int[] data, int offset, int length) {
        int[] compactBytes;
        // A single byte while in text mode is sent after SHIFT_BYTE and leaves currentMode at
        // text; any other run latches into byte mode.
        if (length == 1 && this.currentMode == 1) {
            compactBytes = ByteCompaction.compactBytes(data, offset, length);
            addCodeword(ErrorCorrection.SHIFT_BYTE);
            if (!Pdf417Encoder.jumpGuard) {
                appendCodewords(compactBytes, false);
                return;
            }
        }
        this.currentMode = 2;
        compactBytes = ByteCompaction.compactBytes(data, offset, length);
        // A 12-byte run gets LATCH_BYTE_SIX and ten codewords; a 13-byte run gets LATCH_BYTE, the
        // same ten, and one more codeword for the last byte.
        if (length % 6 == 0) {
            addCodeword(ErrorCorrection.LATCH_BYTE_SIX);
            if (Pdf417Encoder.jumpGuard) {
                addCodeword(ErrorCorrection.LATCH_BYTE);
            }
        } else {
            addCodeword(ErrorCorrection.LATCH_BYTE);
        }
        appendCodewords(compactBytes, false);
    }

    private void encodeText(int[] data, int offset, int length) {
        // LATCH_TEXT is written even when currentMode is already text.
        this.currentMode = 1;
        int[] encodeText = TextCompactor.encodeText(data, offset, length);
        addCodeword(ErrorCorrection.LATCH_TEXT);
        appendCodewords(encodeText, false);
    }

    private void encodeNumeric(int[] data, int offset, int length) {
        this.currentMode = 3;
        // segmentInfo must already be set by encode, since NumericCompaction reads ECI tags from
        // it.
        int[] compactNumeric = NumericCompaction.compactNumeric(data, offset, length, this.segmentInfo);
        addCodeword(ErrorCorrection.LATCH_NUMERIC);
        appendCodewords(compactNumeric, false);
    }

    /**
     * With whole false, values[0] is taken as the count and only values[1..count] are copied;
     * every caller here passes false.
     */
    private void appendCodewords(int[] values, boolean whole) {
        if (whole) {
            for (int value : values) {
                addCodeword(value);
                if (Pdf417Encoder.jumpGuard) {
                    break;
                }
            }
            if (!Pdf417Encoder.jumpGuard) {
                return;
            }
        }
        for (int i = 1; i <= values[0]; i++) {
            addCodeword(values[i]);
            if (Pdf417Encoder.jumpGuard) {
                return;
            }
        }
    }

    /**
     * Each pass picks a segment at the current position: 13 or more digits go to numeric,
     * otherwise five or more printable characters go to text, otherwise bytes run up to
     * findSegmentEnd. For example, HELLO followed by one control byte gives LATCH_TEXT and the
     * text codewords, then SHIFT_BYTE and the byte, because currentMode is still text.
     */
    private void encodeMixed(int[] data, int offset, int length) {
        this.currentMode = 1;
        int done = 0;
        while (done < length) {
            int start = offset + done;
            int remaining = length - done;
            int digitCount = countDigits(data, start, remaining);
            segment: {
                if (digitCount >= 13) {
                    encodeNumeric(data, start, digitCount);
                    done += digitCount;
                    if (!Pdf417Encoder.jumpGuard) {
                        break segment;
                    }
                }
                int textCount = countPrintable(data, start, remaining);
                int byteCount;
                if (textCount >= 5) {
                    encodeText(data, start, textCount);
                    done += textCount;
                    if (Pdf417Encoder.jumpGuard) {
                        byteCount = findSegmentEnd(data, start, remaining);
                        encodeByteRun(data, start, byteCount);
                        done += byteCount;
                    }
                } else {
                    // byteCount is at least 1 here: findSegmentEnd returns 0 only when five
                    // printable characters start at start, which textCount < 5 rules out, so each
                    // pass advances.
                    byteCount = findSegmentEnd(data, start, remaining);
                    encodeByteRun(data, start, byteCount);
                    done += byteCount;
                }
            }
            if (Pdf417Encoder.jumpGuard) {
                break;
            }
        }
    }

    private void encodeWithMode(int[] data, int offset, int length, int mode) {
        switch (mode) {
            case 1:
                encodeText(data, offset, length);
                if (!Pdf417Encoder.jumpGuard) {
                    return;
                }
            case 2:
                encodeByteRun(data, offset, length);
                if (!Pdf417Encoder.jumpGuard) {
                    return;
                }
            case 3:
                encodeNumeric(data, offset, length);
                return;
            default:
                return;
        }
    }

    /**
     * Builds the macro block from the group tag, whose value packs segmentIndex·100000 +
     * segmentCount, and returns null when there is no such tag. For a value of 200005, count is 5
     * and index is 2, so indexValue is 100002, which gives 111 and 102 after MACRO_HEADER. The
     * type-B tag value mod 900 follows, or 0 when that tag is absent. MACRO_TERMINATOR is added
     * only when index equals count − 1.
     */
    public int[] buildHeader() {
        int[] header;
        EciInfo groupTag = this.segmentInfo.findGroupTag();
        if (groupTag == null) {
            header = null;
        } else {
            int segmentCount = groupTag.getValue() % 100000;
            int segmentIndex = groupTag.getValue() / 100000;
            if (segmentIndex == segmentCount - 1) {
                header = new int[5];
                header[4] = ErrorCorrection.MACRO_TERMINATOR;
                if (Pdf417Encoder.jumpGuard) {
                    header = new int[4];
                }
            } else {
                header = new int[4];
            }
            EciInfo typeTag = this.segmentInfo.findTagTypeB();
            int tagValue = typeTag != null ? typeTag.getValue() : 0;
            header[0] = ErrorCorrection.MACRO_HEADER;
            int indexValue = (segmentIndex % 100000) + 100000;
            header[1] = indexValue / 900;
            header[2] = indexValue % 900;
            header[3] = tagValue % 900;
        }
        return header;
    }

    /**
     * Adds MACRO_OPTIONAL only when a tag with that id exists and its status is 0.
     */
    private void appendHeader() {
        EciInfo tag = this.segmentInfo.findById(2760704);
        if (tag != null && tag.getStatus() == 0) {
            addCodeword(ErrorCorrection.MACRO_OPTIONAL);
        }
    }

    /**
     * codewordCount is not reset here, so a second call on the same instance appends after the
     * first call's output.
     */
    public void encode(TextTokenizer textTokenizer) {
        this.input = textTokenizer.getTokens(true);
        this.segmentInfo = textTokenizer.getSink();
        appendHeader();
        if (this.compactionMode == 0) {
            encodeMixed(this.input, 0, this.input.length);
            if (!Pdf417Encoder.jumpGuard) {
                return;
            }
        }
        encodeWithMode(this.input, 0, this.input.length, this.compactionMode);
    }

    /**
     * Returns the whole buffer; only the first getCount entries are output.
     */
    public int[] getCodewords() {
        return this.codewords;
    }

    public int getCount() {
        return this.codewordCount;
    }
}
