/*
 * Lazy provider that builds its value once through a zzk wrapping the factory and container, using
 * double-checked locking. The sentinel zza marks "not built yet", so even a null result is cached.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzj<T> implements Provider<T> {
  private static final Object zza = new Object();
  private volatile Object zzb = zza;

  private volatile Provider<T> zzc;

  zzj(ComponentFactory<T> factory, ComponentContainer container) {
    this.zzc = zzk.zza(factory, container);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final T get() {
    Object result = zzb;
    if (result == zza) {
      synchronized (this) {
        result = zzb;
        if (result == zza) {
          zzb = result = zzc.get();
          // Clearing the provider releases the factory and container; later calls return before
          // reaching it.
          zzc = null;
        }
      }
    }
    return (T) result;
  }
}
