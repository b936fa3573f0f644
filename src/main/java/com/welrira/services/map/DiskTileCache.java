/*
 * Caches map tiles on disk as deflated files under the app cache directory, one folder per level
 * and one file per tile code, and downloads missing tiles from the server. During a download job,
 * the response listener hands each received tile to the single-thread executor to be written, then
 * posts it to the caller on the main looper. loadTile reads a stored tile on that same executor
 * and also delivers it on the main looper. A daemon cleaner thread, started by the constructor,
 * deletes stale files, and PendingTiles keeps it from deleting tiles requested since startup.
 * Per-tile locks, shared by all instances of the same mode, keep writes and staleness checks on
 * one file from overlapping.
 */
package com.welrira.services.map;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.welrira.Clock;
import com.welrira.datamodel.KeyFilter;
import com.welrira.datamodel.Keyed;
import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.io.StreamUtils;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.ResponseJob;
import com.welrira.logging.DebugLog;
import com.welrira.model.storage.PropertyBag;
import com.welrira.model.storage.StorageReader;
import com.welrira.model.storage.StorageWriter;
import com.welrira.net.protocol.MessageListener;
import com.welrira.net.protocol.SkippingPacketHandler;
import com.welrira.net.protocol.request.MapTilesRequest;
import com.welrira.services.WorkIndicator;
import com.welrira.services.remote.ErrorResponseHandler;
import com.welrira.services.remote.RemoteConnection;
import com.welrira.utils.PriorityThreadFactory;
import com.welrira.utils.StringInterner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class DiskTileCache implements KeyFilter, TileRequestHandler {
	/**
	 * Static, so every cache of the same mode shares one lock per tile. writeTile and the
	 * cleaner's isStale both take it, so the cleaner does not check a file while writeTile is
	 * rewriting it.
	 */
	private static final KeyLock<TileId> diskLocks = new KeyLock<TileId>();
	private static final KeyLock<TileId> simpleDiskLocks = new KeyLock<TileId>();
	final public ExecutorService executor;
	final Handler handler;
	final boolean simple;
	private final KeyFilter delegate;
	/**
	 * Tile ids whose disk load is in flight, guarded by this object's monitor through tryStart and
	 * finishLoading.
	 */
	private final Set<TileId> pending;
	final File cacheDir;
	final PendingTiles usage;
	final Thread cleaner;
	/**
	 * Set by a download job's onFinish. While it is true, isCancelable returns false without
	 * building a request.
	 */
	volatile boolean cleaning;

    public DiskTileCache(Context context, boolean simple, KeyFilter delegate, Clock clock) {
		this.delegate = delegate;
		this.simple = simple;
        this.handler = new Handler(context.getMainLooper());
		// A single thread, so disk reads and writes run one at a time in submission order.
		this.executor = Executors.newSingleThreadExecutor(PriorityThreadFactory.createNamedFactory("DiskMapCache"));
		this.pending = new HashSet<TileId>();
		// Separate directories keep simple and full tiles apart, matching the separate lock sets
		// chosen by locksFor.
		this.cacheDir = new File(context.getCacheDir(), simple ? "simple.tiles.1" : "tiles.1");
		this.usage = new PendingTiles();
		// The cleaner starts inside its own constructor, so it may already be scanning when this
		// constructor returns.
		this.cleaner = new CacheCleaner(this.cacheDir, this.simple, clock, this.usage);
	}

	private static KeyLock<TileId> locksFor(boolean simple) {
		return simple ? simpleDiskLocks : diskLocks;
	}

	@Override
	public final boolean matches(final Keyed keyed) {
		return this.delegate.matches(keyed);
	}

	/**
	 * Returns true or null, never false; createJob builds the same true-or-null value for new
	 * requests.
	 */
	public final Boolean getSimple() {
		return this.simple ? true : null;
	}

	/**
	 * A download job whose request is computed lazily by createRequest when the job is asked
	 * whether it can run.
	 */
	abstract class TileDownloadJob extends ResponseJob {
		private final MapChunkListener listener;
		private MapTilesRequest request;

		TileDownloadJob(final MapChunkListener listener) {
			this.listener = listener;
		}

		@Override
		public final boolean isCancelable() {
			// Side effect: stores the request that execute sends, so this must be called before
			// execute. A null request (nothing left to download) makes this return false.
			return !cleaning && (this.request = createRequest()) != null;
		}

		@Override
		protected final WorkIndicator.WorkType workType() {
			return WorkIndicator.WorkType.DOWNLOADING_MAP;
		}

        protected abstract MapTilesRequest createRequest();

		@Override
		protected final Object execute(final RemoteConnection connection) throws RemoteServiceException, IOException {
			final ErrorResponseHandler errorHandler = new ErrorResponseHandler();

			DebugLog.isEnabled();

			// Tiles arrive through TileResponseListener, which writes and forwards each one.
			// Errors collected by the handler are rethrown after the send returns.
			connection.sendWithAttributes(this.request, new TileResponseListener(errorHandler, this.listener));

			errorHandler.throwIfError(connection);

			return null;
		}

		@Override
		public final void onFinish() {
			cleaning = true;
		}
	}

	private static File tileDir(final File cacheDir, byte level) {
		return new File(cacheDir, Byte.toString(level));
	}

	private File tileFile(final TileId tileId) {
		return tileFileIn(tileId.level, tileId.code, this.cacheDir);
	}

	/**
	 * The path is cacheDir/level in decimal/code in hex. For example, level 14 with code 255 gives
	 * 14/ff, and the cleaner parses the name back with radix 16.
	 */
	protected static File tileFileIn(final byte level, final int code, final File cacheDir) {
		return new File(tileDir(cacheDir, level), Integer.toString(code, 16));
	}
	
	/**
	 * Returns true when the tile is already pending. Otherwise it marks the tile pending and
	 * returns false, so the caller that gets false owns the load and must call finishLoading.
	 */
	public synchronized boolean tryStart(final TileId tileId) {
		if (this.pending.contains(tileId)) {
			return true;
		} else {
			this.pending.add(tileId);
			return false;
		}
	}

	synchronized void finishLoading(final TileId tileId) {
		this.pending.remove(tileId);
	}

	/**
	 * Reads the stored tile, skipping the validity entry written before it.
	 */
	static FullTile readFullTile(final DiskTileCache cache, final TileId tileId) {
		// A file holds two bags, the ValidUntilHolder entry and then the tile, so one bag is
		// skipped. Yields null when the file is absent or unreadable.
		PropertyBag bag = readTile(cache.tileFile(tileId), 1);
		return bag != null ? new FullTile(bag) : null;
	}

	/**
	 * Asynchronously loads tile from disk and provides to the caller.
	 * Does nothing if the tile is already loading from the disk.
	 *
	 * @param listener Receives the parsed tile, or the tile id when the tile
	 * is missing or already matched and loading is not forced.
	 */
	public void loadTile(final TileId tileId, final boolean force, final MapSegmentListener listener) {
        // Only the caller that newly marked the tile pending schedules the read.
        if (!tryStart(tileId)) {
            try {
                this.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        final FullTile tile1 = readFullTile(DiskTileCache.this, tileId);
                        // The read runs on the executor thread, but the listener is called on the
                        // main looper.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // With force, any stored tile is delivered. Otherwise a tile the
                                // delegate filter already matches is reported only by its id, as
                                // is a missing tile.
                                if (tile1 != null && (force || !matches(tile1))) {
                                    listener.onMapChunk(tile1);
                                } else {
                                    listener.onMapSegment(tileId);
                                }

                                // Cleared only after delivery, so repeated loads of the same tile
                                // during the read do nothing.
                                finishLoading(tileId);
                            }
                        });
                    }
                });
            } catch (RejectedExecutionException ignored) {
            }

        }
	}

	/**
	 * Skips skipBags bags and returns the next one. A missing file gives null; any IOException
	 * deletes the file and gives null, so an unreadable tile is removed on its first read.
	 */
	private static PropertyBag readTile(File file, int skipBags) {
		FileInputStream stream;
		try {
			stream = new FileInputStream(file);
		} catch (final FileNotFoundException ignored) {
			return null;
		}

		try {
			try {
				StorageReader reader = new StorageReader(new InflaterInputStream(stream), StringInterner.getInstance());
				while (skipBags-- > 0) {
					reader.read();
				}
				return reader.read();
			} finally {
				StreamUtils.closeQuietly(stream);
			}
		} catch (final IOException e) {
			file.delete();
			return null;
		}
	}

	protected static ValidUntilHolder readTileEntry(File file) {
        PropertyBag bag = readTile(file, 0);
        return bag != null ? new ValidUntilHolder(bag) : null;
    }

	private boolean writeTile(final TileId tileId, final ValidUntilHolder entry, final PropertyBag bag) {
		File file = this.tileFile(tileId);
		file.getParentFile().mkdirs();
		// Takes the same per-tile lock as the cleaner. If the wait is interrupted, the tile is not
		// written and false is returned.
		final KeyLock<TileId> locks = locksFor(this.simple);
		try {
			locks.lock(tileId);
            try {
                return writeTileFile(entry, bag, file);
            } finally {
                locks.unlock(tileId);
            }
		} catch (final InterruptedException ignored) {
			return false;
		}
	}

	/**
	 * Writes the validity entry first and then the tile bag, through a best-compression deflater
	 * with a 4096-byte buffer. On IOException the partial file is deleted.
	 */
	private static boolean writeTileFile(ValidUntilHolder entry, PropertyBag bag, File file) {
		FileOutputStream stream;
		try {
			stream = new FileOutputStream(file);
		} catch (final FileNotFoundException ignored) {
			return false;
		}

		try {
			try {
				DeflaterOutputStream inflater = new DeflaterOutputStream(stream, new Deflater(Deflater.BEST_COMPRESSION), 4096);
				StorageWriter writer = new StorageWriter(inflater);
				writer.write(entry.toBag());
				writer.write(bag);
				// finish emits the remaining compressed data and trailer before the finally block
				// closes the underlying stream.
				inflater.finish();
				inflater.flush();
			} finally {
				StreamUtils.closeQuietly(stream);
			}
            return true;
		} catch (final IOException e) {
			file.delete();
			return false;
		}
	}

	/*
	 * Filters tiles which are missing
	 */
	static final class PendingTiles {
		/**
		 * Every tile id passed through filterMissing since startup. stopTracking sets it to null
		 * once the cleaner's scan completes, and nothing is recorded after that.
		 */
		private Set<TileId> loadedTiles;

		private PendingTiles() {
			this.loadedTiles = new HashSet<TileId>();
		}
		
		/**
		 * Called by the cleaner for stale files; a tile requested in this session is kept even
		 * when stale.
		 */
		final synchronized void deleteIfUnused(TileId tileId, File file) {
			if (!loadedTiles.contains(tileId)) {
				file.delete();
			}
		}

		/**
		 * Records each code, then moves the codes whose files do not exist to the front of tiles,
		 * in place, and returns their count. For example, [a, b, c] with only b on disk becomes
		 * [a, c, c] and returns 2.
		 */
		final synchronized int filterMissing(byte level, int[] tiles, final File cacheDir) {
			int written = 0;

			for (int tile : tiles) {
				if (this.loadedTiles != null) {
					this.loadedTiles.add(new TileId(tile, level));
				}

				if (!tileFileIn(level, tile, cacheDir).exists()) {
					tiles[written++] = tile;
				}
			}

			return written;
		}

		final synchronized void stopTracking() {
			this.loadedTiles = null;
		}
	}

	/**
	 * Depth-first. Stops at the first entry that cannot be deleted and returns false, leaving the
	 * rest in place.
	 */
	final boolean deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			for (File child : list) {
				if (!deleteRecursive(child)) {
					return false;
				}
			}
		}
		return file.delete();
	}

	/*
	 * Deletes stale tiles from the disk cache in the background
	 */
	private static final class CacheCleaner extends Thread {
		private final boolean simple;
		private final File dir;
		private final Clock clock;
		private final PendingTiles usage;

		CacheCleaner(File dir, final boolean simple, Clock clock, PendingTiles usage) {
			super("CacheCleaner");
			this.dir = dir;
			this.simple = simple;
			this.clock = clock;
			this.usage = usage;

			// Runs at minimum priority as a daemon thread, so it does not keep the process alive.
			this.setPriority(MIN_PRIORITY);
			this.setDaemon(true);
			this.start();
		}
		
		@Override
		public void run() {
			try {
				// Waits for the clock's offset before judging staleness, because isStale compares
				// stored times against this clock.
				this.clock.awaitOffset();

				KeyLock<TileId> locks = locksFor(this.simple);

				for (MapLevel level : MapLevel.levelsFor(this.simple)) {
					byte levelId = level.id;
					File tilesDir = tileDir(dir, levelId);
					File[] files = tilesDir.listFiles();
					if (files != null) {
						for (final File file : files) {
							// The file name is the hex tile code written by tileFileIn.
							TileId tileId = new TileId(Integer.parseInt(file.getName(), 16), levelId);

							if (this.isStale(locks, tileId, file)) {
								this.usage.deleteIfUnused(tileId, file);
							}

							if (Thread.interrupted()) {
								throw new InterruptedException();
							}
						}
					}
				}

				// Tracking stops only after a complete scan; an interrupt leaves it on.
				this.usage.stopTracking();
			} catch (final InterruptedException ignored) {
			}
		}

		private boolean isStale(KeyLock<TileId> locks, TileId tileId, File file) throws InterruptedException {
			locks.lock(tileId);
			try {
				// An unreadable file is deleted inside readTileEntry and counts as not stale. A
				// readable entry with no validUntil counts as stale.
				ValidUntilHolder validUntilHolder = readTileEntry(file);
				if (validUntilHolder != null) {
					Long validUntil = validUntilHolder.validUntil;
					// stale when more than three days have passed
					if (validUntil == null || this.clock.elapsedSince(validUntil) > 259200000L) {
						return true;
					}
				}
			} finally {
				locks.unlock(tileId);
			}

			return false;
		}
	}

	@Override
	public CancelableJob<Void> createJob(final MapTilesRequest request, final CompletionListener listener) {
		// Rejected with IllegalArgumentException when the request's mode differs from this
		// cache's.
		if (request.isSimple() != this.simple) {
			throw new IllegalArgumentException();
		}
		return new TileDownloadJob(listener) {
			@Override
			protected MapTilesRequest createRequest() {
				MapTilesRequest request1 = null;
				byte level = request.getTileLevel();
				int[] possibleTiles = request.getTileCodes();
				// Runs when the job checks isCancelable. It drops codes already on disk and
				// records all of them for PendingTiles.
				int newLength = usage.filterMissing(level, possibleTiles, cacheDir);
				if (newLength == possibleTiles.length) {
					request1 = request;
				} else if (newLength == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete();
						}
					});
				} else {
					// Some tiles exist, so a new request carries only the missing prefix produced
					// by filterMissing.
					int[] codes = new int[newLength];
					System.arraycopy(possibleTiles, 0, codes, 0, codes.length);
					request1 = new MapTilesRequest(codes, level, request.isSimple() ? true : null);
				}
				return request1;
			}
		};
	}

	/**
	 * Returns ids of the given codes whose files exist right now, without locking or reading them.
	 */
	public Collection<TileId> existingTiles(byte level, int[] tiles) {
		Collection<TileId> result = new HashSet<TileId>();
		for (int tileCode : tiles) {
			TileId tileId = new TileId(tileCode, level);
			if (this.tileFile(tileId).exists()) {
				result.add(tileId);
			}
		}
		return result;
	}

	/**
	 * Handles one response message type and only keys starting with ts., each holding one tile
	 * bag.
	 */
	private final class TileResponseListener extends SkippingPacketHandler {
		final MapChunkListener listener;
		private long startTime;
		private long lastTime;
		TileResponseListener(MessageListener forwarding, MapChunkListener listener) {
			super(forwarding);
			this.listener = listener;
			startTime = SystemClock.elapsedRealtime();
			lastTime = startTime;
		}

		@Override
		protected final int getMessageType() {
			return 131082;
		}

		@Override
		protected final void bufferValue(String key, final PropertyBag bag) {
			if (key.startsWith("ts.")) {
				final FullTile tile = new FullTile(bag);
				final TileId tileId = tile.tileId;

                DebugLog.isEnabled();

                final DiskTileCache cache = DiskTileCache.this;
                final ValidUntilHolder entry = new ValidUntilHolder(tile.validUntil);

				try {
					// The write is queued on the disk executor. If the executor rejects it, the
					// tile is still delivered but not stored.
					cache.executor.submit(new Runnable() {
						@Override
						public void run() {
							cache.writeTile(tileId, entry, bag);
						}
					});
				} catch (RejectedExecutionException ignored) {
				}

				// Delivered on the main looper without waiting for the disk write to finish.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onMapChunk(tile);
					}
				});
			}
		}
	}
}
