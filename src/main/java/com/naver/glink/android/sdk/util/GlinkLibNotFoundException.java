/*
 * Unchecked exception naming a required library that is absent. getMessage builds its text from
 * libName, and toString puts the fixed NAME in front of it.
 */
package com.naver.glink.android.sdk.util;

public class GlinkLibNotFoundException extends RuntimeException {

  private static final String NAME = "GlinkLibNotFoundException";

  private String libName;

  public GlinkLibNotFoundException(String libName) {
    this.libName = libName;
  }

  @Override
  public String getMessage() {
    return "library '" + libName + "' is not found. " +
        "you must add library '" + libName + "' for use NAVER CAFE SDK";
  }

  @Override
  public String toString() {
    String message = getLocalizedMessage();
    return (message == null) ? NAME : (NAME + ": " + message);
  }

}
