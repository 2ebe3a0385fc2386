/*
 * Throws NullPointerException with the message's string form when obj is null; otherwise returns
 * obj unchanged.
 */
package com.valrelio.payprod.util;

public class Preconditions {
  public static <T> T requireNonNull(T obj, Object message) {
    if (obj == null) {
      throw new NullPointerException(String.valueOf(message));
    }
    return obj;
  }
}
