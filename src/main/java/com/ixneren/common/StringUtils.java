/*
 * Null-tolerant string checks; isNullOrEmpty delegates to isEmpty, so both always give the same
 * answer.
 */
package com.ixneren.common;

public final class StringUtils {
  /** True for null and for the empty string. */
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNullOrEmpty(String s) {
    return isEmpty(s);
  }
}
