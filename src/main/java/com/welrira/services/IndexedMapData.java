/*
 * Turns the lists held by a CompactMapService into SparseArray lookups keyed by each entry's
 * identifier, then answers CompactStyle queries from those tables. The constructor does all the
 * indexing once. After that, every lookup is a SparseArray get, which returns null when the key is
 * absent. Outline and fill colors share one table, and the place lookup reuses the service's own
 * mapsById array instead of building a new index.
 */
package com.welrira.services;

import android.util.SparseArray;

import com.welrira.datamodel.maps.compact.BrushSet;
import com.welrira.datamodel.maps.compact.RoadCategory;
import com.welrira.datamodel.maps.compact.CategoryList;
import com.welrira.datamodel.maps.compact.ColorLevel;
import com.welrira.datamodel.maps.compact.ColorLevelList;
import com.welrira.datamodel.maps.compact.ColorPair;
import com.welrira.datamodel.maps.compact.CompactStyle;
import com.welrira.datamodel.maps.compact.DayNightColors;
import com.welrira.datamodel.maps.compact.LimitSign;
import com.welrira.services.core.CompactMapService;

import java.util.Iterator;

final class IndexedMapData
  implements CompactStyle
{
  private final SparseArray<RoadCategory> categories;
  private final SparseArray<LimitSign> limits;
  /**
   * Package-private; LayeredMapData walks it with size and valueAt, which visit entries in
   * ascending key order.
   */
  final SparseArray<ColorLevel> linkIndex;
  private final SparseArray<DayNightColors> nodes;
  private DayNightColors ground;

  IndexedMapData(CompactMapService mapService)
  {
    this.categories = buildLinkIndex(mapService.storage.getRoadCategory());
    this.limits = mapService.mapsById;
    this.linkIndex = buildPointIndex(mapService.storage.getTrafficLevel());
    this.nodes = buildNodeIndex(mapService.storage.getGeometry());
    this.ground = mapService.storage.getGeometry().ground;
  }

  private static SparseArray<RoadCategory> buildLinkIndex(CategoryList categoryList)
  {
    SparseArray array = new SparseArray();
    Iterator iterator = categoryList.iterator();
    while (iterator.hasNext())
    {
      RoadCategory category = (RoadCategory)iterator.next();
      // Duplicate identifiers overwrite one another: SparseArray.put replaces an existing key, so
      // the later entry in list order wins. The same holds for the other two index builders.
      array.put(category.identifier, category);
    }
    return array;
  }

  private static SparseArray<ColorLevel> buildPointIndex(ColorLevelList colorLevelList)
  {
    SparseArray array = new SparseArray();
    Iterator iterator = colorLevelList.iterator();
    while (iterator.hasNext())
    {
      ColorLevel colorLevel = (ColorLevel)iterator.next();
      array.put(colorLevel.identifier, colorLevel);
    }
    return array;
  }

  private static SparseArray<DayNightColors> buildNodeIndex(BrushSet brushSet)
  {
    SparseArray array = new SparseArray();
    Iterator iterator = brushSet.iterator();
    while (iterator.hasNext())
    {
      DayNightColors colors = (DayNightColors)iterator.next();
      array.put(colors.identifier, colors);
    }
    return array;
  }

  @Override
  public final ColorPair outlineColors(int index)
  {
    // Returns null for an unknown index. The DayNightColors entry is cast to ColorPair and serves
    // both outline and fill lookups.
    return (ColorPair)this.nodes.get(index);
  }

  @Override
  public final RoadCategory getCategory(int index)
  {
    return this.categories.get(index);
  }

  @Override
  public final ColorPair fillColors(int index)
  {
    return (ColorPair)this.nodes.get(index);
  }

  @Override
  public final ColorPair defaultColors()
  {
    return this.ground;
  }

  @Override
  public final ColorLevel getRoadData(int index)
  {
    return this.linkIndex.get(index);
  }

  @Override
  public final LimitSign getPlaceAt(int index)
  {
    return this.limits.get(index);
  }
}
