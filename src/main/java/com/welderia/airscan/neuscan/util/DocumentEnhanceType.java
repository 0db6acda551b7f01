/*
 * Lists enhancement modes, each carrying a fixed integer code from 0 to 8 that getCode returns.
 */
package com.welderia.airscan.neuscan.util;

public enum DocumentEnhanceType {

  NONE(0),
  BW1(1),
  BW2(2),
  BW3(3),
  BW4(4),
  BW5(5),
  BW6(6),
  GRAYSCALE(7),
  COLOR(8);

  private int _code;

  private DocumentEnhanceType(int code) {

    _code = code;
  }

  public int getCode() {
    return _code;
  }
}
