/*
 * Shares one process-wide Otto Bus so every poster and subscriber uses it.
 */
package com.naver.glink.android.sdk.util;

import com.squareup.otto.Bus;

public final class BusProvider {

  private static final Bus BUS = new Bus();

  private BusProvider() {
  }

  public static Bus getBus() {
    return BUS;
  }
}
