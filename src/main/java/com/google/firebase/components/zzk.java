/*
 * Provider that calls the factory's create with the container on every get, with no caching; zzj
 * adds the caching.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzk implements Provider {
  private final ComponentFactory zza;
  private final ComponentContainer zzb;

  private zzk(ComponentFactory factory, ComponentContainer container) {
    this.zza = factory;
    this.zzb = container;
  }

  public static Provider zza(ComponentFactory factory, ComponentContainer container) {
    return new zzk(factory, container);
  }

  @Override
  public final Object get() {
    return zza.create(zzb);
  }
}
