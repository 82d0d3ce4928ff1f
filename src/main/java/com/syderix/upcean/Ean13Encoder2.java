/*
 * Builds a twelve-digit bar symbol and its text labels from an eleven-digit payload. encodeData
 * strips control values and accepts exactly eleven of them. decodeData appends a mod-10 check
 * digit, and buildSymbols and buildSegments both work on the resulting twelve values. Digits are
 * held as character codes '0' to '9'; other values add nothing to the checksum and write no bars.
 * buildSegments moves a position x through writePattern to lay out the start guard, six
 * oddPatterns digits, the center guard, six rightPatterns digits and the closing guard.
 */
package com.syderix.upcean;

import com.a.a.a.codec.BarcodeReader;
import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class Ean13Encoder2 extends EanEncoderBase
{
  private static int dataLength = 11;

  public Ean13Encoder2()
  {
    orientation = 40;
    leftMargin = 0.932653f;
    startMode = MODE_AUTO;
    leadingMode = MODE_AUTO;
    trailingMode = MODE_ON;
    endMode = MODE_ON;
    leadingValue =  2;
    trailingValue =  0;
  }

  /**
   * Sized for two outer guards, one center guard and twelve digit widths; the data argument does
   * not change the count.
   */
  private int countElements(final int[] data)
  {
    return normalStart.length+centerGuard.length+
           normalStart.length+(dataLength+1)*digitModules;
  }

  @Override
  public int[] encodeData(final int[] data)
  {
    // Returns null unless exactly eleven values remain after control values are removed, so longer
    // or shorter input is rejected rather than cut to size.
    final int[] d = TextTokenizer.stripControl(data);
    int[] result = null;
    if (d.length == dataLength) {
      result = new int[dataLength];
      System.arraycopy(d, 0, result, 0, dataLength);
    }
    return result;
  }

  @Override
  public Symbol2[] buildSymbols(final int[] data, final boolean hidecode)
  {
    boolean flag = EanEncoderBase.breakAfterFirst;
    // Labels are cut from the twelve-character text including the check digit: indices 1-5 and
    // 6-10 sit under the two bar halves, index 0 before the start guard and index 11 after the
    // closing guard.
    final int[] d = decodeData(data);
    final String t = ArrayPacker.pack(d);
    final Symbol2[] sp = new Symbol2 [4];
    // g is the position just past the left digit half; the right label begins after the center
    // guard that follows it.
    final int g = normalStart.length+6*digitModules;

    sp [0] = new Symbol2();
    sp [0].text = t.substring(1, 6);
    sp [0].start = normalStart.length;
    sp [0].end = sp [0].start+6*digitModules;
    sp [0].edge = 0;
    sp [0].padding = padding;

    sp [1] = new Symbol2();
    sp [1].text = t.substring(6, 11);
    sp [1].start = g+centerGuard.length;
    sp [1].end = sp [1].start+6*digitModules;
    sp [1].edge = 0;
    sp [1].padding = padding;

    // first digit, shown outside the start guard
    sp [2] = new Symbol2();
    sp [2].text = t.substring(0, 1);
    sp [2].start = 0;
    sp [2].end = normalStart.length;
    sp [2].type = Symbol2.TYPE_START;
    sp [2].edge = 2;
    sp [2].padding = padding;

    // check digit, shown outside the end guard
    sp [3] = new Symbol2();
    sp [3].text = t.substring(11, 12);
    // Starts one position before the sum of start guard, center guard and twelve digit widths, and
    // spans one guard width.
    sp [3].start = normalStart.length+centerGuard.length+12*digitModules-1;
    sp [3].end = sp [3].start+normalStart.length;
    sp [3].type = Symbol2.TYPE_END;
    sp [3].edge = 2;
    sp [3].padding = padding;

    if (flag) BarcodeReader.instanceTotal++;

    return sp ;
  }

  @Override
  public final int[] decodeData(final int[] data)
  {
    boolean flag = EanEncoderBase.breakAfterFirst;
    // The result is one slot longer than the input, with the check digit last. For example,
    // 03600029145 gives a weighted sum of 58, and 58 mod 10 = 8, so the check is (10-8) mod 10 =
    // 2, giving 036000291452. The outer mod 10 turns a remainder of 0 into check 0 instead of 10.
    final int[] d = new int [data.length+1];
    int chksum = 0;
    int i = data.length;
    // weights 3 and 1 alternate, starting with 3 at the rightmost digit
    while (i > 0) {
      int ch = data[i-1];
      final int w = ((data.length-i)%2 == 0) ? 3 : 1;
      if (ch >= 48 && ch <= 57) {
        ch -= 48;
        chksum += w*ch;
      }
      i--;
      if (flag) break;
    }
    chksum %= 10;
    chksum = (10-chksum)%10;
    d[d.length-1] = chksum+48;
    // The copy fills only the first data.length slots, so the check digit written above stays in
    // place.
    System.arraycopy(data, 0, d, 0, data.length);

    return d;
  }

  @Override
  public final Settings2[] buildSegments(final int[] data)
  {
    boolean flag = EanEncoderBase.breakAfterFirst;
    // Expects the twelve values from decodeData; indices up to 11 are read, so a shorter array
    // throws ArrayIndexOutOfBoundsException.
    final Settings2[] sp = new Settings2 [countElements(data)];
    int i = 0;
    while (i < sp .length) {
      sp [i++] = new Settings2();
      if (flag) break;
    }

    int x = 0;
    x = writePattern(sp , x, normalStart, false, true);
    final int leftStart = x;

    i = 0;
    do {
      int c = data[i]-48;
      if (c <= 9 && c >= 0) {
        x = writePattern(sp , x, oddPatterns[c], false, false);
      }

      i++;
    } while(!flag && i < 6);
    // leftStart and x bracket just the six left digits, so only that range is passed to
    // applyBarSize.
    applyBarSize(sp , leftStart, x, 3, leftMargin);

    x = writePattern(sp , x, centerGuard, false, false);
    final int rightStart = x;

    i = 6;
    do {
      final int c = data[i]-48;
      if (c <= 9 && c >= 0) {
        x = writePattern(sp , x, rightPatterns[c], false, true);
      }

      i++;
    } while(!flag && i < 12);
    applyBarSize(sp , rightStart, x, 3, leftMargin);

    // The closing guard reuses normalStart but with the first flag set, unlike the opening call.
    x = writePattern(sp , x, normalStart, true, true);

    return sp ;
  }
}
