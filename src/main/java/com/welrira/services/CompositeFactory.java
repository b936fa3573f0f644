/*
 * Assembles a GeometryBuilder on each get() call by wrapping a Marker and a GeometryHolder in a
 * new TileResolver. All three providers are asked once per call.
 */
package com.welrira.services;

import com.welrira.tilerender.TileResolver;
import com.welrira.j.contracts.EmptyMarker;
import com.welrira.j.contracts.GeometryBuilder;
import com.welrira.j.contracts.GeometryHolder;
import com.welrira.j.contracts.Marker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CompositeFactory implements Factory<GeometryBuilder> {
   private final Provider<Marker> adapter;
   private final Provider<EmptyMarker> extra;
   private final ServiceModule module;
   private final Provider<GeometryHolder> source;

   private CompositeFactory(ServiceModule module, Provider<Marker> adapter, Provider<GeometryHolder> source, Provider<EmptyMarker> extra) {
      this.module = module;
      this.adapter = adapter;
      this.source = source;
      this.extra = extra;
   }

   @Override
   public final GeometryBuilder get() {
      // The values are resolved into locals first so the provider calls run in a fixed order:
      // adapter, then source, then extra. Only after that is the TileResolver constructed.
      Marker marker = this.adapter.get();
      GeometryHolder holder = this.source.get();
      // Resolved for its side effects only; the builder does not take it
      this.extra.get();
      return (GeometryBuilder)Preconditions.checkNotNull(new TileResolver(marker, holder), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static CompositeFactory create(ServiceModule module, Provider<Marker> adapter, Provider<GeometryHolder> source, Provider<EmptyMarker> extra) {
      return new CompositeFactory(module, adapter, source, extra);
   }
}
