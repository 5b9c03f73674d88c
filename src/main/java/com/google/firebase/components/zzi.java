/*
 * Runnable that calls the handler held as the key of a subscription entry with one event; zzh
 * hands it to that entry's executor.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

final class zzi implements Runnable {
  private final Map.Entry zza;
  private final Event zzb;

  private zzi(Map.Entry entry, Event event) {
    this.zza = entry;
    this.zzb = event;
  }

  public static Runnable zza(Map.Entry entry, Event event) {
    return new zzi(entry, event);
  }

  @Override
  public final void run() {
    // The entry's value, the executor, is not used here.
    EventHandler handler = (EventHandler) zza.getKey();
    handler.handle(zzb);
  }
}
