/*
 * Builds fixed-length random strings from a CharacterSet, using one SecureRandom shared by every
 * call.
 */
package com.ixneren.common;

import java.security.SecureRandom;

public final class RandomStrings {
  private static final int LENGTH = 20;
  private static final SecureRandom random = new SecureRandom();

  /** Returns LENGTH characters drawn at random from the given set. */
  public static String randomString(CharacterSet set) {
    StringBuilder sb = new StringBuilder(LENGTH);
    for (int i = 0; i < LENGTH; i++) {
      // nextInt(n) is uniform over 0 to n-1, so every character of the set is equally likely at
      // each position.
      sb.append(set.characters.charAt(random.nextInt(set.characters.length())));
    }
    return sb.toString();
  }
}
