package com.ixneren.common.android.preferences;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates preference values with AES under a key made from the salt, the package name and the
 * device's app key. Each value carries its preference key, so values can't be moved between keys.
 */
public final class ActivityTracker implements CacheStore {
  private static final String HEADER = "cached:";
  private final SecretKeySpec secret;
  private final IvParameterSpec iv;

  public ActivityTracker(byte[] key, String packageName, String appKey) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(key);
      digest.update(packageName.getBytes(StandardCharsets.UTF_8));
      digest.update(appKey.getBytes(StandardCharsets.UTF_8));
      byte[] hash = digest.digest();
      // The 32-byte hash is split in two: bytes 0 to 15 form the AES key and bytes 16 to 31 form
      // the IV.
      secret = new SecretKeySpec(hash, 0, 16, "AES");
      iv = new IvParameterSpec(hash, 16, 16);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String obfuscate(String value, String key) {
    try {
      // For key "crl" and value "12", the text that gets encrypted is "cached:crl\n12".
      byte[] plain = (HEADER + key + "\n" + value).getBytes(StandardCharsets.UTF_8);
      return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String unobfuscate(String stored, String key) {
    try {
      // A corrupt Base64 string throws IllegalArgumentException and bad padding throws
      // GeneralSecurityException; both become null.
      byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.NO_WRAP));
      String text = new String(plain, StandardCharsets.UTF_8);
      String prefix = HEADER + key + "\n";
      // A value copied from another key still decrypts but carries the wrong prefix, so it also
      // gives null.
      return text.startsWith(prefix) ? text.substring(prefix.length()) : null;
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      return null;
    }
  }

  private Cipher cipher(int mode) throws GeneralSecurityException {
    // A new Cipher is made for each call because a Cipher object keeps state between uses.
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, secret, iv);
    return cipher;
  }
}
