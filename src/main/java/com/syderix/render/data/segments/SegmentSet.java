/*
 * Keeps an ordered list of Segment objects and flattens a run of them into one list of char codes,
 * with each segment's key characters before its value characters. A static table of numeric codes
 * backs a membership test.
 */
package com.syderix.render.data.segments;

import com.a.a.a.codec.BarcodeReader;

import java.util.ArrayList;

public class SegmentSet {
  public static boolean flag;
  private static int lastIndex = -1;
  /**
   * The table is unsorted and is searched linearly.
   */
  private static int[] validCodes = {10, 21, 22, 240, 241, 242, 250, 251, 253, 254, 30, 37, 3900, 3901, 3902, 3903, 3904, 3905, 3906, 3907, 3908, 3909, 3910, 3911, 3912, 3913, 3914, 3915, 3916, 3917, 3918, 3919, 3920, 3921, 3922, 3923, 3924, 3925, 3926, 3927, 3928, 3929, 3930, 3931, 3932, 3933, 3934, 3935, 3936, 3937, 3938, 3939, 400, 401, 402, 403, 420, 421, 422, 423, 424, 425, 426, 7001, 7002, 7003, 7030, 7031, 7032, 7033, 7034, 7035, 7036, 7037, 7038, 7039, 8001, 8002, 8003, 8004, 8005, 8006, 8007, 8008, 8018, 8020, 8100, 8101, 8102, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99};
  private ArrayList segments;

  public SegmentSet() {
    this.segments = new ArrayList();
  }

  /**
   * Copies the element references into a fresh list, so adding to the argument later does not
   * change this set. A null argument leaves the set empty.
   */
  public SegmentSet(ArrayList arrayList) {
    boolean z = flag;
    this.segments = new ArrayList();
    if (arrayList != null) {
      int i = 0;
      Segment segment;
      do {
        if (i >= arrayList.size()) {
          return;
        }
        segment = (Segment) arrayList.get(i);
        this.segments.add(segment);
        i++;
      } while (!z);
    }
  }

  /**
   * True only when i matches a table entry: 3903 and 99 match, 3940 does not.
   */
  public static boolean isValidCode(int i) {
    boolean z = false;
    boolean z2 = flag;
    int i2 = 0;
    while (i2 < validCodes.length) {
      if (validCodes[i2] != i) {
        i2++;
        if (z2) {
          break;
        }
      } else {
        z = true;
        break;
      }
    }
    return z;
  }

  public int addSegment(Segment segment) {
    this.segments.add(segment);
    return this.segments.size();
  }

  /**
   * Takes every segment from index i to the end, so with 5 segments and i = 2 it calls
   * codesInRange(2, 3). An empty set gives null.
   */
  public ArrayList codesFrom(int i) {
    return count() == 0 ? null : codesInRange(i, this.segments.size() - i);
  }

  /**
   * Reads segments i through i + i2 - 1, and an index past the end throws
   * IndexOutOfBoundsException. Segments ("01", "A") give [48, 49, 65].
   */
  public ArrayList codesInRange(int i, int i2) {
    boolean z = flag;
    ArrayList arrayList = new ArrayList();
    int i3 = 0;
    while (i3 < i2) {
      Segment segment = (Segment) this.segments.get(i3 + i);
      String key = segment.getKey();
      int i4 = 0;
      while (i4 < key.length()) {
        arrayList.add(new Integer(key.charAt(i4)));
        i4++;
        if (z) {
          BarcodeReader.instanceTotal++;
          break;
        }
      }
      String value = segment.getValue();
      int i5 = 0;
      while (i5 < value.length()) {
        arrayList.add(new Integer(value.charAt(i5)));
        i5++;
        if (z) {
          return arrayList;
        }
      }
      i3++;
      if (z) {
        return arrayList;
      }
    }
    return arrayList;
  }

  public int count() {
    if (this.segments == null) {
      return 0;
    }
    return this.segments.size();
  }

  /**
   * Sizes at or past the end give null, while a negative index still reaches ArrayList.get and
   * throws.
   */
  public Segment getSegment(int i) {
    if (this.segments.size() > i) {
      return (Segment) this.segments.get(i);
    }
    return null;
  }
}
