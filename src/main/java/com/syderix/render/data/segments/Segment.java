/*
 * Holds one string key and one string value, and exposes the key as a decimal integer and the
 * value as a list of its numeric char codes.
 */
package com.syderix.render.data.segments;

import com.a.a.a.codec.BarcodeReader;

import java.util.ArrayList;

public class Segment {
  private String key;
  private String value;

  public Segment(String sKey, String sValue) {
    boolean z = SegmentSet.flag;
    this.key = sKey;
    this.value = sValue;
    if (BarcodeReader.instanceTotal != 0) {
      SegmentSet.flag = !z;
    }
  }

  /**
   * Yields 0 when the key is null, empty or not a decimal integer such as "3A"; "3901" yields
   * 3901.
   */
  public int asInteger() {
    int i;
    try {
      i = Integer.parseInt(this.key);
    } catch (Exception e) {
      i = 0;
    }
    return i;
  }

  public String getKey() {
    return this.key;
  }

  public String getValue() {
    return this.value;
  }

  /**
   * Returns null, not an empty list, for a null or empty value; "AB" gives [65, 66].
   */
  public ArrayList toCharCodes() {
    ArrayList arrayList = null;
    boolean z = SegmentSet.flag;
    if (this.value != null && this.value.length() != 0) {
      arrayList = new ArrayList();
      int i = 0;
      while (i < this.value.length()) {
        arrayList.add(new Integer(this.value.charAt(i)));
        i++;
        if (z) {
          return arrayList;
        }
      }
    }
    return arrayList;
  }
}
