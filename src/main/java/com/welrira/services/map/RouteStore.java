/*
 * Persists route declarations and definitions as encrypted property-bag files under
 * routes/<index>/<suffix> and tracks the current route index, file name and offset in shared
 * preferences. Every file read and write runs on one single-thread executor. Because it runs tasks
 * in order, a read queued after a write sees that write. Results that change the current route are
 * posted back to the main thread, and the preference accessors check that they run there.
 * AlternativesJob and StoredRouteJob load routes back through loadRoute with a factory that shapes
 * the result.
 */
package com.welrira.services.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.welrira.exceptions.JobException;
import com.welrira.io.StreamUtils;
import com.welrira.jobs.CancelableJob;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StorageReader;
import com.welrira.model.storage.StorageWriter;
import com.welrira.net.protocol.objects.RouteToken;
import com.welrira.net.protocol.objects.RouteDefinition;
import com.welrira.net.protocol.objects.RouteRequest;
import com.welrira.prefs.CryptoFactory;
import com.welrira.Orange.R;
import com.welrira.services.core.logs.ClientEventLogger;
import com.welrira.services.core.logs.EventLogger;
import com.welrira.services.core.logs.LogCategory;
import com.welrira.services.navigation.RouteAlternatives;
import com.welrira.services.navigation.RouteAlternativesInfo;
import com.welrira.services.navigation.RouteBuilder;
import com.welrira.services.navigation.RouteSection;
import com.welrira.services.navigation.RouteSummary;
import com.welrira.utils.PriorityThreadFactory;
import com.welrira.utils.RouteUpdateType;
import com.welrira.utils.StringInterner;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RouteStore {

  private static final String TAG = RouteStore.class.getSimpleName();

  /**
   * Preference keys: the stored definition file name, the committed route index and the offset
   * passed to loaded route definitions.
   */
  private static final String PREFS_FILENAME = "prefs.filename";
  private static final String PREFS_INDEX = "prefs.index";
  private static final String PREFS_OFFSET ="prefs.offset";
  private final CryptoFactory fileStorage;
  /**
   * Single thread, so all file operations run one at a time in submission order.
   */
  public final ExecutorService ioExecutor;
  private final File routesDir;
  private final Handler mainHandler;
  private final RouteChangeListener listener;
  private final EventLogger logger;

  public interface RouteChangeListener {
    public void onRouteChanged();
  }

  /**
   * Written only through setCurrentRoute and read by other threads, hence volatile.
   */
  volatile RouteRequest currentRoute;
  SharedPreferences prefs;
  /**
   * In-memory counter for allocateIndex; it is persisted indirectly when an index is committed to
   * PREFS_INDEX.
   */
  private int routeIndex;


    /**
     * Lets loadRoute build different result types from the same declaration and definition pair.
     */
    private interface RouteFactory<T extends RouteSection> {
    T create(int index, RouteRequest declaration, RouteDefinition definition);
  }

  public RouteStore(Context context, CryptoFactory fileStorage, RouteChangeListener listener, EventLogger logger) {
    this.prefs = context.getSharedPreferences("route.prefs", Context.MODE_PRIVATE);
    this.routeIndex = prefs.getInt(PREFS_INDEX, 0);
    this.fileStorage = fileStorage;
    this.ioExecutor = Executors.newSingleThreadExecutor(PriorityThreadFactory.createNamedFactory("RouteStore"));
    this.routesDir = new File(context.getFilesDir(), "routes");
    this.mainHandler = new Handler(context.getMainLooper());
    this.listener = listener;
    this.logger = logger;

    // A missing routes directory means no stored routes, so numbering restarts from 0.
    if (!routesDir.exists()) {
      routeIndex = 0;
      routesDir.mkdirs();
    }
  }

  /**
   * Deletes all stored routes and their indexes.
   */
  final void clearStore() {
    deleteFileOrDir(routesDir);
    prefs.edit().clear().commit();
  }

  /**
   * Deletes depth-first: directory contents are removed before the directory itself, because
   * File.delete fails on a non-empty directory.
   */
  private void deleteFileOrDir(File fileOrDir) {
    new StringBuilder("phantom --> remove single file or dir: ").append(fileOrDir.getAbsolutePath());

    if (fileOrDir.isDirectory()) {
      deleteFiles(fileOrDir.listFiles());
    }
    fileOrDir.delete();
  }

  private void deleteFiles(File[] files) {
    if (files != null) {
      for (File file : files) {
        new StringBuilder("phantom --> remove single file or dir: ").append(file.getAbsolutePath());
        deleteFileOrDir(file);
      }
    }
  }

  /**
   * Any old declaration is deleted right away, while the new one is written on the executor. The
   * route becomes current only after the write succeeds, through commitRoute on the main thread.
   */
  public final void replaceDeclaration(final int index, final RouteRequest declaration) {
    final File declFile = getRouteFile(index, "decl");
    if (declFile.exists()) declFile.delete();

    storeFile(declFile, declaration, new Runnable() {
      @Override
      public final void run() {
        commitRoute(index, declaration);
      }
    });
  }

  public final void storeDefinition(final int index, RouteDefinition definition) {
    ClientEventLogger.getInstance().log(LogCategory.ROUTE_HANDLING, "Route Store", "Storing definition idx=%d, definition=%s", index, definition);
    storeFile(getRouteFile(index, definition.getRouteTokenHex()), definition, null);
  }

  /**
   * Writes asynchronously. On IOException the partial file is deleted and onStored is never
   * posted, so callers learn of success only through that callback.
   */
  final void storeFile(final File file, final PropertyBag.PropertyBagProvider provider, final Runnable onStored) {
    new StringBuilder("phantom --> store file: ").append(file.getAbsolutePath());

    ioExecutor.execute(new Runnable() {
      @Override
      public final void run() {
        // The index directory may not exist yet for a freshly allocated index.
        file.getParentFile().mkdirs();
        OutputStream out = null;

        try {
          out = fileStorage.openOutput(file);
          StorageWriter sw = new StorageWriter(out);
          sw.write(provider.toBag());
          sw.flush();
          if (onStored != null) mainHandler.post(onStored);
        } catch (IOException ex) {
          file.delete();
        } finally {
          StreamUtils.closeQuietly(out);
        }
      }
    });
  }

  /**
   * Reads the declaration and then the definition of a route. When commit is true, the declaration
   * is published as current on the main thread before the definition is read. A failed declaration
   * read publishes null instead.
   */
  private <T extends RouteSection> T loadRoute(RouteFactory<T> factory, int index, String suffix, boolean commit)
      throws JobException {
    RouteRequest declaration;

    try {
      new StringBuilder("phantom --> wczytaj route declaration: ").append(index).append("/").append(suffix.toString());
      declaration = new RouteRequest(readFile(getRouteFile(index, "decl")));
    } catch (Throwable throwable) {
      if (commit) mainHandler.post(new Runnable() {
        @Override
        public final void run() {
          setCurrentRoute(null);
        }
      });

      throw throwable;
    }

    if (commit) {
      final RouteRequest route = declaration;
      mainHandler.post(new Runnable() {
        @Override
        public final void run() {
          setCurrentRoute(route);
        }
      });
    }

    // Suffix names the definition file inside the route's index directory: a route token hex or a
    // summary name.
    RouteDefinition definition = new RouteDefinition(readFile(getRouteFile(index, suffix)));

    int level = definition.toSummary().typeId;
    // The definition's summary type wins: if it differs, the declaration is rebuilt with that
    // level so the two agree.
    if (declaration.getTypeId().intValue() != level) {
      RouteBuilder builder = new RouteBuilder(declaration);
      builder.level = level;
      declaration = builder.build();
    }

    ClientEventLogger.getInstance().log(LogCategory.ROUTE_HANDLING, "Route Store", "route loaded declaration=%s, definition = %s", declaration, definition);
    return factory.create(index, declaration, definition);
  }

  /**
   * Blocks the calling thread until the executor finishes the read, which keeps reads ordered
   * after any queued writes.
   */
  private PropertyBag readFile(final File file) throws JobException {
    Future<PropertyBag> readFuture = ioExecutor.submit(new Callable<PropertyBag>() {
      @Override
      public final PropertyBag call() throws IOException {
        return readRouteData(file);
      }
    });

    try {
      return readFuture.get();
    } catch (InterruptedException ex) {
      this.logger.log(LogCategory.ROUTE_STORE, "kiki", "Internal error on reading route from file");
      new StringBuilder("phantom --> ############################################################################ Internal error: ")
          .append(file.getAbsolutePath());

      throw new JobException(R.string.internal_error);
    } catch (ExecutionException ex) {

      this.logger.log(LogCategory.ROUTE_STORE, "kiki", "Error reading route from file");
      new StringBuilder("phantom --> ##################################################################### blad wczyttywania trasy: ")
          .append(file.getAbsolutePath());

      throw new JobException(R.string.error_reading_route_info);
    }
  }

  public final PropertyBag readRouteData(File file) throws IOException {

    InputStream input = null;

    PropertyBag propertyBag;

    try {
      input = fileStorage.openInput(file);
      propertyBag = new StorageReader(input, StringInterner.getInstance()).read();
    } catch (IOException ex) {
      // Any read failure wipes every stored route and all route preferences before the error is
      // rethrown.
      clearStore();
      throw ex;
    } finally {
      StreamUtils.closeQuietly(input);
    }

    return propertyBag;
  }

  public final File getRouteFile(int routeIndex, String suffix) {
    return new File(new File(routesDir, Integer.toString(routeIndex)), suffix);
  }

  /**
   * Returns the next index; for example, with routeIndex at 4 it returns 5. Notifiable update
   * types also reset the stored offset.
   */
  public final synchronized int allocateIndex(RouteUpdateType updateType) {
    new StringBuilder("www routeUpdateType: ").append(updateType);

    if (updateType.notifiable) prefs.edit().remove(PREFS_OFFSET).commit();

    return ++routeIndex;
  }

  final synchronized int allocateDefaultIndex() {
    return allocateIndex(RouteUpdateType.OTHER);
  }

  /**
   * Compares loopers to find out if the caller is on the main thread, and throws otherwise.
   */
  public static void ensureMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("You should call this only in main thread!");
    }
  }

  private synchronized String getStoredFilename() {
    ensureMainThread();
    return prefs.getString(PREFS_FILENAME, null);
  }

  public final synchronized int getIndex() {
    ensureMainThread();
    return prefs.getInt(PREFS_INDEX, 0);
  }

  /**
   * Returns a job only when the committed index has both its declaration and its stored definition
   * file on disk, otherwise null.
   */
  final CancelableJob<com.welrira.services.navigation.RouteDefinition> currentRouteJob() {
    ensureMainThread();
    int index = getIndex();
    File file = getRouteFile(index, "decl");

    if (!file.exists()) {
      return null;
    }

    String filename = getStoredFilename();
    return filename == null || !getRouteFile(index, filename).exists()
        ? null
        : new StoredRouteJob(index, filename);
  }

  public final CancelableJob<com.welrira.services.navigation.RouteDefinition> storeAlternatives(final RouteAlternativesInfo alternatives,
                                                                RouteToken selectedRoute) {
    ensureMainThread();

    String filename = alternatives.getSummaryName(selectedRoute);
    final int index = alternatives.alternativeIndex;

    // Deletes route directories numbered below the new index. Every entry in routes must have a
    // numeric name, or parseInt throws.
    File[] files = routesDir.listFiles(new FileFilter() {
      @Override
      public final boolean accept(File file) {
        return Integer.parseInt(file.getName()) < index;
      }
    });

    deleteFiles(files);

    synchronized (this) {
      // Index and file name are saved together so currentRouteJob can find this selection later.
      prefs.edit().putInt(PREFS_INDEX, index).putString(PREFS_FILENAME, filename).commit();
    }

    return new StoredRouteJob(index, filename);
  }

  /**
   * Makes the declaration current and records its index. The stored file name is removed because
   * no definition has been chosen for the new index yet.
   */
  synchronized void commitRoute(int index, RouteRequest declaration) {
    ensureMainThread();

    setCurrentRoute(declaration);
    prefs.edit().putInt(PREFS_INDEX, index).remove(PREFS_FILENAME).commit();
  }

  public final void setCurrentRoute(RouteRequest declaration) {
    if (listener != null) {
      listener.onRouteChanged();
    }
    this.currentRoute = declaration;
  }

  /**
   * Read and write happen under the object lock, so concurrent calls each add exactly one.
   */
  public final synchronized void incrementOffset() {
    int offset = prefs.getInt(PREFS_OFFSET, 0);
    prefs.edit().putInt(PREFS_OFFSET, ++offset).commit();
  }

  public final synchronized int getOffset() {
    return prefs.getInt(PREFS_OFFSET, 0);
  }

  /**
   * Allocates a new index, queues its declaration and returns a listener that collects and stores
   * each alternative under that index.
   */
  public final AlternativeListener newAlternativesStore(RouteRequest declaration, RouteUpdateType type) {
    int tmp = allocateIndex(type);
    replaceDeclaration(tmp, declaration);
    final int index = tmp;

    final List<RouteSection> standardRoutes = new ArrayList<RouteSection>();
    final List<com.welrira.services.navigation.RouteDefinition> liveRoutes = new ArrayList<com.welrira.services.navigation.RouteDefinition>();

    final RouteAlternativesInfo alternativesInfo = new RouteAlternativesInfo(declaration, index);

    return new PublicStoredAlternativesListener(index, alternativesInfo, declaration, type, standardRoutes, liveRoutes);
  }

  public static interface AlternativeListener {
    public void onAlternative(RouteDefinition definition);

    public RouteAlternatives getAlternatives();
  }

  private class PublicStoredAlternativesListener implements AlternativeListener {

    private final int index;
    private final List<RouteSection> standardRoutes;
    private final List<com.welrira.services.navigation.RouteDefinition> liveRoutes;
    private final RouteAlternativesInfo alternativesInfo;
    private final RouteRequest declaration;
    private final RouteUpdateType type;

    private PublicStoredAlternativesListener(int index, RouteAlternativesInfo alternativesInfo, RouteRequest declaration,
                                             RouteUpdateType type, List<RouteSection> standardRoutes,
                                             List<com.welrira.services.navigation.RouteDefinition> liveRoutes) {
      this.index = index;
      this.standardRoutes = standardRoutes;
      this.liveRoutes = liveRoutes;
      this.alternativesInfo = alternativesInfo;
      this.declaration = declaration;
      this.type = type;
    }

    @Override
    public void onAlternative(RouteDefinition definition) {
      RouteSummary summary = new RouteSummary(definition, alternativesInfo.routeMeta);
      alternativesInfo.summaries.add(summary);
      boolean isLive = definition.liveRouteData != null;
      new StringBuilder("StoredAlternatives -> next Alternative is Live? ").append(isLive);
      if (isLive) {
        com.welrira.services.navigation.RouteDefinition live = new com.welrira.services.navigation.RouteDefinition(index, declaration, definition, 0);
        liveRoutes.add(live);
        if (RouteUpdateType.OTHER == type) storeDefinition(index, definition);
      } else {
        RouteSection section = new RouteSection(index, declaration, definition);

        standardRoutes.add(section);
        storeDefinition(index, definition);
      }
      String tmp = "stored route distance: %s km";
      Object[] arguments = {definition.toSummary().length};
      logger.log(LogCategory.LIVE_TRIPS, "--haze--", tmp, arguments);
    }

    @Override
    public RouteAlternatives getAlternatives() {
      return new RouteAlternatives(alternativesInfo, standardRoutes, liveRoutes);
    }
  }

  /**
   * Reloads all alternatives listed in the info from disk without changing the current route; the
   * result carries no live routes.
   */
  public final class AlternativesJob extends CancelableJob<RouteAlternatives> implements RouteFactory<RouteSection> {

    private final RouteAlternativesInfo info;

    public AlternativesJob(RouteAlternativesInfo info) {
      this.info = info;
    }

    @Override
    public final RouteAlternatives perform() throws JobException {
      int size = Collections.unmodifiableList(info.summaries).size();

      int index = this.info.alternativeIndex;
      List<RouteSection> definitions = new ArrayList<RouteSection>(size);

      for (int i = 0; i < size; ++i) {
        RouteSummary summary = Collections.unmodifiableList(this.info.summaries).get(i);
        String summaryName = this.info.getSummaryName(summary.routeKey);
        // Each summary's definition is read from the alternatives' index directory under its
        // summary name.
        RouteSection definition = loadRoute(this, index, summaryName, false);
        definitions.add(definition);
      }

      return new RouteAlternatives(info, definitions, null);
    }

    @Override
    public final RouteSection create(int routeIndex, RouteRequest declaration, RouteDefinition definition) {
      return new RouteSection(routeIndex, declaration, definition);
    }
  }

  /**
   * Loads the stored selected route and makes its declaration current; the result carries the
   * offset current when it is created.
   */
  final class StoredRouteJob extends CancelableJob<com.welrira.services.navigation.RouteDefinition> implements RouteFactory<com.welrira.services.navigation.RouteDefinition> {

    private final int index;
    private final String filename;

    StoredRouteJob(int routeIndex, final String filename) {
      this.index = routeIndex;
      this.filename = filename;
    }

    @Override
    public final com.welrira.services.navigation.RouteDefinition create(int routeIndex, RouteRequest declaration, RouteDefinition definition) {
      return new com.welrira.services.navigation.RouteDefinition(routeIndex, declaration, definition, getOffset());
    }

    @Override
    public final com.welrira.services.navigation.RouteDefinition perform() throws JobException {
      return loadRoute(this, index, filename, true);
    }
  }
}
