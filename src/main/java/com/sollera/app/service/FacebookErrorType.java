/*
 * Lists Facebook failure kinds and converts them to and from integer codes 1 to 4.
 */
package com.sollera.app.service;

public enum FacebookErrorType {
  WRITE_PERM,
  NO_PAGES,
  CANT_LOAD_PAGES,
  TIMEOUT;

  public int toInt() {
    // Starts at 4 because TIMEOUT has no case of its own.
    int i = 4;
    switch (this) {
      case WRITE_PERM:
        i = 1;
        break;
      case NO_PAGES:
        i = 2;
        break;
      case CANT_LOAD_PAGES:
        i = 3;
        break;
    }
    return i;
  }

  public static FacebookErrorType fromInt(int i) {
    FacebookErrorType type;
    switch (i) {
      case 1:
        type = WRITE_PERM;
        break;
      case 2:
        type = NO_PAGES;
        break;
      case 3:
        type = CANT_LOAD_PAGES;
        break;
      case 4:
        type = TIMEOUT;
        break;
      // Unknown codes, such as 0 or 9, become TIMEOUT.
      default:
        type = TIMEOUT;
    }
    return type;
  }
}
