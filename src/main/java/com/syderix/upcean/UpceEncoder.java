/*
 * Builds a six-digit compressed bar symbol whose check digit is carried by digit parity instead of
 * its own bars. decodeData expands the six digits through expandUpce to an eleven-digit form,
 * computes the mod-10 check digit on that form, and returns the six digits plus the check.
 * buildSegments uses that check digit together with numberSystem to pick a row of parity bits,
 * which decides for each digit whether its odd or even pattern is drawn. numberSystem is read by
 * expandUpce, buildSymbols and buildSegments, so setNumberSystem must be called before decoding or
 * building. The digits are followed directly by extendedGuard, with no center guard.
 */
package com.syderix.upcean;

import com.syderix.sdk.core.codec.util.ArrayPacker;
import com.syderix.render.drawing.Settings2;
import com.syderix.render.drawing.Symbol2;
import com.a.a.a.tags.TextTokenizer;

public class UpceEncoder extends EanEncoderBase
{
  private static int dataLength = 6;
  /**
   * In buildSegments ZERO_BIT selects a digit's oddPatterns entry and ONE_BIT its evenPatterns
   * entry.
   */
  private static int ZERO_BIT = 0;
  private static int ONE_BIT = 1;

  // parity patterns per check digit, number system 0
  protected static int[][] parityTableA =
  {
    {ONE_BIT,ONE_BIT,ONE_BIT,ZERO_BIT,ZERO_BIT,ZERO_BIT },
    {ONE_BIT,ONE_BIT,ZERO_BIT,ONE_BIT,ZERO_BIT,ZERO_BIT },
    {ONE_BIT,ONE_BIT,ZERO_BIT,ZERO_BIT,ONE_BIT,ZERO_BIT },
    {ONE_BIT,ONE_BIT,ZERO_BIT,ZERO_BIT,ZERO_BIT,ONE_BIT },
    {ONE_BIT,ZERO_BIT,ONE_BIT,ONE_BIT,ZERO_BIT,ZERO_BIT },
    {ONE_BIT,ZERO_BIT,ZERO_BIT,ONE_BIT,ONE_BIT,ZERO_BIT },
    {ONE_BIT,ZERO_BIT,ZERO_BIT,ZERO_BIT,ONE_BIT,ONE_BIT },
    {ONE_BIT,ZERO_BIT,ONE_BIT,ZERO_BIT,ONE_BIT,ZERO_BIT },
    {ONE_BIT,ZERO_BIT,ONE_BIT,ZERO_BIT,ZERO_BIT,ONE_BIT },
    {ONE_BIT,ZERO_BIT,ZERO_BIT,ONE_BIT,ZERO_BIT,ONE_BIT }
  };
  // parity patterns per check digit, other number systems
  protected static int[][] parityTableB =
  {
    {ZERO_BIT,ZERO_BIT,ZERO_BIT,ONE_BIT,ONE_BIT,ONE_BIT },
    {ZERO_BIT,ZERO_BIT,ONE_BIT,ZERO_BIT,ONE_BIT,ONE_BIT },
    {ZERO_BIT,ZERO_BIT,ONE_BIT,ONE_BIT,ZERO_BIT,ONE_BIT },
    {ZERO_BIT,ZERO_BIT,ONE_BIT,ONE_BIT,ONE_BIT,ZERO_BIT },
    {ZERO_BIT,ONE_BIT,ZERO_BIT,ZERO_BIT,ONE_BIT,ONE_BIT },
    {ZERO_BIT,ONE_BIT,ONE_BIT,ZERO_BIT,ZERO_BIT,ONE_BIT },
    {ZERO_BIT,ONE_BIT,ONE_BIT,ONE_BIT,ZERO_BIT,ZERO_BIT },
    {ZERO_BIT,ONE_BIT,ZERO_BIT,ONE_BIT,ZERO_BIT,ONE_BIT },
    {ZERO_BIT,ONE_BIT,ZERO_BIT,ONE_BIT,ONE_BIT,ZERO_BIT },
    {ZERO_BIT,ONE_BIT,ONE_BIT,ZERO_BIT,ONE_BIT,ZERO_BIT }
  };

  /**
   * 0 selects parityTableA and a leading '0' in the expansion; any other value selects
   * parityTableB and a leading '1', while the label shows the value mod 10.
   */
  private int numberSystem;

  public UpceEncoder()
  {
    orientation = 43;
    leftMargin = 0.932653f;
    startMode = MODE_AUTO;
    leadingMode = MODE_AUTO;
    trailingMode = MODE_ON;
    endMode = MODE_ON;
    leadingValue =  2;
    trailingValue =  0;
    numberSystem = 0;
  }

  // expands the six UPC-E digits to the eleven digits used for the check digit
  private int[] expandUpce(final int[] data)
  {
    boolean flag = EanEncoderBase.breakAfterFirst;
    int[] d = new int [11];
    // Input and output are character codes, so 48 is '0'. The sixth digit decides the layout: for
    // 0-2 it follows the first two digits, then four zeros, then digits 3 to 5, so 425261 with
    // number system 0 becomes 04210000526.
    d[0] = numberSystem == 0 ? 48 : 49;
    if (data[5] == 48 || data[5] == 49 || data[5] == 50) {
      d[1] = data[0];
      d[2] = data[1];
      d[3] = data[5];
      d[7] = 48;
      d[6] = 48;
      d[5] = 48;
      d[4] = 48;
      d[8] = data[2];
      d[9] = data[3];
      d[10] = data[4];
      if (!flag) return d;
    }

    // For sixth digit 3: the first three digits, five zeros, then digits 4 and 5.
    if (data[5] == 51) {
      d[1] = data[0];
      d[2] = data[1];
      d[3] = data[2];
      d[4] = 48;
      d[8] = 48;
      d[7] = 48;
      d[6] = 48;
      d[5] = 48;
      d[9] = data[3];
      d[10] = data[4];
      if (!flag) return d;
    }

    // For sixth digit 4: the first four digits, five zeros, then digit 5.
    if (data[5] == 52) {
      d[1] = data[0];
      d[2] = data[1];
      d[3] = data[2];
      d[4] = data[3];
      d[5] = 48;
      d[9] = 48;
      d[8] = 48;
      d[7] = 48;
      d[6] = 48;
      d[10] = data[4];
      if (!flag) return d;
    }

    // For sixth digit 5 to 9, or any other value: the first five digits, four zeros, then the
    // sixth digit.
    d[1] = data[0];
    d[2] = data[1];
    d[3] = data[2];
    d[4] = data[3];
    d[5] = data[4];
    d[9] = 48;
    d[8] = 48;
    d[7] = 48;
    d[6] = 48;
    d[10] = data[5];
    return d;
  }

  private int elementCount(final int[] data)
  {
    // Has no center-guard slot; the check digit adds no width because it is expressed only through
    // parity.
    return normalStart.length+extendedGuard.length+dataLength*digitModules;
  }

  public void setNumberSystem(final int ns)
  {
    numberSystem = ns;
  }

  @Override
  public int[] encodeData(final int[] data)
  {
    // Returns null unless exactly six values remain after control values are removed.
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
    // t holds the six digits plus the check; the number system label comes from numberSystem, not
    // from t.
    final int[] d = decodeData(data);
    final String t = ArrayPacker.pack(d);
    final Symbol2[] sp = new Symbol2 [3];

    sp [0] = new Symbol2();
    sp [0].text = t.substring(0, 6);
    sp [0].start = normalStart.length;
    sp [0].end = sp [0].start+6*digitModules;
    sp [0].edge = 0;
    sp [0].padding = padding;

    sp [1] = new Symbol2();
    sp [1].text = String.valueOf(numberSystem%10);
    sp [1].start = 0;
    sp [1].end = normalStart.length;
    sp [1].type = Symbol2.TYPE_START;
    sp [1].edge = 2;
    sp [1].padding = padding;

    sp [2] = new Symbol2();
    sp [2].text = t.substring(6, 7);
    // The check label starts one position before the end of the six digits and spans the width of
    // extendedGuard.
    sp [2].start = normalStart.length+6*digitModules-1;
    sp [2].end = sp [2].start+extendedGuard.length;
    sp [2].type = Symbol2.TYPE_END;
    sp [2].edge = 2;
    sp [2].padding = padding;

    return sp ;
  }

  @Override
  public final int[] decodeData(final int[] data)
  {
    boolean flag = EanEncoderBase.breakAfterFirst;
    // The checksum is taken over the eleven-digit expansion, but only the six input digits and the
    // check are returned. For example, 425261 with number system 0 expands to 04210000526, whose
    // weighted sum is 46, so the check is (10-6) mod 10 = 4, giving 4252614.
    final int[] d = expandUpce(data);
    int chksum = 0;
    int i = d.length;
    // weights 3 and 1 alternate, starting with 3 at the rightmost digit
    while (i > 0) {
      int ch = d[i-1];
      final int w = ((d.length-i)%2 == 0) ? 3 : 1;
      if (ch >= 48 && ch <= 57) {
        ch -= 48;
        chksum += w*ch;
      }
      i--;
      if (flag) break;
    }
    chksum %= 10;
    chksum = (10-chksum)%10;

    final int[] t2 = new int [data.length+1];
    t2[t2.length-1] = chksum+48;
    System.arraycopy(data, 0, t2, 0, data.length);
    return t2;
  }

  public int getNumberSystem()
  {
    return numberSystem;
  }

  @Override
  public final Settings2[] buildSegments(final int[] data)
  {
    final boolean flag = EanEncoderBase.breakAfterFirst;
    // Expects the seven values from decodeData, with data[6] as the check digit.
    final Settings2[] sp = new Settings2 [elementCount(data)];
    int i = 0;
    while (i < sp .length) {
      sp [i++] = new Settings2();
      if (flag) break;
    }

    int x = 0;
    x = writePattern(sp , x, normalStart, false, true);
    final int leftStart = x;

    // The check digit picks the parity row. For 4252614 with numberSystem 0, p = 4 gives row
    // 1,0,1,1,0,0, so the digits 4, 5 and the second 2 draw even patterns, and the first 2, 6 and
    // 1 draw odd patterns.
    final int p = data[dataLength]-48;

    i = 0;
    do {
      final int c = data[i]-48;
      if (c <= 9 && c >= 0) {
        final int ch = (numberSystem == 0) ? parityTableA [p][i] : parityTableB [p][i];
        if (ch == ZERO_BIT) {
          x = writePattern(sp , x, oddPatterns[c], false, false);
          if (flag) x = writePattern(sp , x, evenPatterns[c], false, false);
        } else {
          x = writePattern(sp , x, evenPatterns[c], false, false);
        }
      }

      i++;
    } while(!flag && i < dataLength);
    applyBarSize(sp , leftStart, x, 3, leftMargin);

    // extendedGuard is written directly after the sixth digit and is the last pattern of the
    // symbol.
    x = writePattern(sp , x, extendedGuard, true, false);

    return sp ;
  }
}
