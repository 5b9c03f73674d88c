/*
 * Event bus keyed by event class, where each handler runs on its own executor through a zzi
 * runnable. Events published before zza() is called are queued; zza() drains the queue once and
 * nulls it, so later publishes dispatch at once. The outer map is guarded by this, while each
 * inner ConcurrentHashMap lets publish iterate handlers outside the lock during subscribe or
 * unsubscribe.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzh implements Publisher, Subscriber {
  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza =
      new HashMap<>();

  @GuardedBy("this")
  private Queue<Event<?>> zzb = new ArrayDeque<>();

  private final Executor zzc;

  zzh(Executor executor) {
    this.zzc = executor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);

    synchronized (this) {
      // A non-null queue means zza() has not run yet, so the event waits instead of dispatching.
      if (zzb != null) {
        zzb.add(event);
        return;
      }
    }

    // Handlers are looked up by the exact getType class only; subscribers of a supertype are not
    // called.
    for (Map.Entry<EventHandler<Object>, Executor> handlerEntry : zza(event)) {
      Executor executor = handlerEntry.getValue();
      executor.execute(zzi.zza(handlerEntry, event));
    }
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = zza.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }

    // Returns the live ConcurrentHashMap entry view, whose iteration is weakly consistent with
    // concurrent changes.
    return handlers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(Class<T> type, Executor executor,
      EventHandler<? super T> handlerToSubscribe) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handlerToSubscribe);
    Preconditions.checkNotNull(executor);

    if (!zza.containsKey(type)) {
      zza.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }

    EventHandler<Object> castHandler = (EventHandler<Object>) handlerToSubscribe;
    // Subscribing the same handler again replaces its executor rather than adding a second entry.
    zza.get(type).put(castHandler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type,
      EventHandler<? super T> handlerToSubscribe) {
    // Uses the executor given to the constructor.
    subscribe(type, zzc, handlerToSubscribe);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type,
      EventHandler<? super T> handlerToRemove) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handlerToRemove);
    if (!zza.containsKey(type)) {
      return;
    }

    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = zza.get(type);
    handlers.remove(handlerToRemove);
    // Dropping empty maps keeps only types that still have handlers.
    if (handlers.isEmpty()) {
      zza.remove(type);
    }
  }

  /**
   * Swaps the queue out under the lock and publishes outside it; with zzb now null, each publish
   * dispatches directly. A second call finds null and does nothing.
   */
  final void zza() {
    Queue<Event<?>> localPendingEvents = null;
    synchronized (this) {
      if (zzb != null) {
        localPendingEvents = zzb;
        zzb = null;
      }
    }
    if (localPendingEvents != null) {
      for (Event<?> event : localPendingEvents) {
        publish(event);
      }
    }
  }
}
