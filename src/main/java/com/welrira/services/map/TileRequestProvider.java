package com.welrira.services.map;

import android.content.Context;

import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.services.core.RoamingListener;
import com.welrira.services.navigation.RouteDefinition;
import com.welrira.services.navigation.RouteSectionIndex;
import com.welrira.settings.DefaultSettingsStore;
import com.welrira.ui.utils.IntCallback;

import java.util.Iterator;
import java.util.List;

/**
 * Generuje kolejne requesty brakujących kafelków mapy wzdłuż odcinków bieżącej trasy.
 */
public final class TileRequestProvider extends MapDataLoader {

  public TileRequestProvider(Context ctx, DefaultSettingsStore settings, RoamingListener roamingListener, MapWorker worker,
                             TileRequestHandler resultHandler, TileRequestHandler markerRequestHandler, IntCallback keyProvider) {
    super(ctx, settings, roamingListener, worker, resultHandler, markerRequestHandler, keyProvider);
  }

  /**
   * Hands out one request at a time: nothing new is produced while this.request is pending. The
   * batcher must be exhausted before the code moves to the next section.
   */
  @Override
  protected MapTilesRequest createRequest() {
    MapTilesRequest request = null;

    if (route != null && this.request == null) {
      // Niedokończony podział mapek na requesty

      if (batcher != null) {
        if ((request = batcher.nextRequest()) != null) {
          return this.request = request;
        }

        // Jezeli skonczyl generowac requesty, to zresetuj pomocniczy obiekt i poszukaj dalej.

        batcher = null;
      }

      // Brak niedokończonych requestów. Zatem szukaj kolejnego odcinka :)

      List<RouteSectionIndex> indices = route.getLiveMarkers();
      final int size = indices.size();

      // progress == size means every section has been handled.
      if (progress != size) {
        boolean buildingMarker = RouteDefinition.isAbroad(route.definition);
        RouteSectionIndex index = indices.get(progress);

        boolean progressiveLoad = downloadSurroundings || !buildingMarker;

        if (heading != null) {
          int key = heading;

          // Skips sections that end before the heading key, and resets the level iterator for each
          // section skipped.
          while (progress < size - 1 && index.endIndex < key) {
            index = indices.get(++progress);
            iterator = createIterator(buildingMarker);
          }
        } else if (!progressiveLoad) {
          return null;
        }

        while (iterator != null) {
          if (iterator.hasNext()) {
            byte mapLevel = iterator.next().id;
            int[] allMapTiles = index.indicesOf(mapLevel);
            int size1 = this.removeLoaded(mapLevel, allMapTiles);

            // All tiles at this level are already loaded.
            if (size1 == 0) {
              continue;
            }

            batcher = new RequestBatcher(buildingMarker, mapLevel, allMapTiles, size1);
            return this.request = batcher.nextRequest();
          } else {
            if (progress != size - 1) {
              // Without progressive loading, the code stops after the current section instead of
              // advancing.
              if (!progressiveLoad) {
                return null;
              }

              index = indices.get(++progress);
              iterator = createIterator(buildingMarker);
            } else {
              progress = size;
              iterator = null;
            }

            updateProgress();
          }
        }
      }
    }

    return null;
  }

  @Override
  protected Iterator<MapLevel> createIterator(boolean levelFilter) {
    return MapLevel.downloadLevels(levelFilter).iterator();
  }
}
