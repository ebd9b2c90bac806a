/*
 * Names the fixed alphabets that RandomStrings draws from; each constant carries all of its
 * characters as one string.
 */
package com.ixneren.common;

/** Alphabets that random strings are drawn from. */
public enum CharacterSet {
  ALPHANUMERIC("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");

  final String characters;

  private CharacterSet(String characters) {
    this.characters = characters;
  }
}
