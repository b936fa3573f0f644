/*
 * Declares the queries a map data source answers: a byte lookup within bounds, the key filter, a
 * tile layer per byte key, and two warning list containers.
 */
package com.welrira.services;

import com.welrira.datamodel.KeyFilter;
import com.welrira.datamodel.maps.Bounds;
import com.welrira.datamodel.maps.compact.TileLayer;
import com.welrira.net.protocol.objects.WarningListContainer;

public abstract interface MapDataSource
{
  public abstract byte lookup(byte value, Bounds bounds);

  public abstract KeyFilter getMap();

  public abstract TileLayer getEntry(byte value);

  public abstract WarningListContainer getFirstResult();

  public abstract WarningListContainer getSecondResult();
}
