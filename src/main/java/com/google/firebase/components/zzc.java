/*
 * ComponentFactory that holds one value and, on each create, passes it to a static Component
 * method, ignoring the container.
 */
package com.google.firebase.components;

final class zzc implements ComponentFactory {
  private final Object zza;

  private zzc(Object value) {
    this.zza = value;
  }

  public static ComponentFactory zza(Object value) {
    return new zzc(value);
  }

  @Override
  public final Object create(ComponentContainer container) {
    return Component.access$4500(zza);
  }
}
