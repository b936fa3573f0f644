/*
 * Loads one map tile and hands its render buffers to the GL thread. call asks the regular disk
 * cache to start the tile and, when tryStart reports false, submits a TileLoadTask with this
 * object as its listener. onMapChunk and visitTile both store the tile in its level's layer and
 * dispatch it. onMapSegment retries through the SegmentLoader unless the task is cancelled, and
 * visitSegment reports straight to the failure handler. dispatch builds buffers on a shared pool
 * and posts them to the GL queue. The one cancel flag is checked at every hop, and each cancelled
 * step reports the tile through renderSegment.
 */
package com.welrira.tilerender;

import com.google.auto.factory.AutoFactory;
import com.google.auto.factory.Provided;
import com.welrira.datamodel.maps.compact.FullTile;
import com.welrira.datamodel.maps.compact.TileId;
import com.welrira.opengl.BufferedShape;
import com.welrira.opengl.ColoredMeshBuilder;
import com.welrira.opengl.ElementLayer;
import com.welrira.opengl.RouteRenderData;
import com.welrira.opengl.TextLayout;
import com.welrira.opengl.TileBuffer;
import com.welrira.services.map.DiskTileCache;
import com.welrira.services.map.MapSegmentListener;
import com.welrira.services.map.TileLoadTask;
import com.welrira.j.contracts.Dispatcher;
import com.welrira.j.contracts.Marker;
import com.welrira.j.contracts.MapController;
import com.welrira.j.contracts.RenderCallback;
import com.welrira.j.contracts.SegmentLoader;
import com.welrira.j.contracts.SegmentRenderer;
import com.welrira.j.contracts.TileConsumer;
import com.welrira.j.contracts.TileLoader;
import com.welrira.j.contracts.Toggle;
import com.welrira.utils.PriorityThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.inject.Named;

@AutoFactory
public final class TileFetchTask implements TileConsumer, MapSegmentListener, Callable
{
	/**
	 * Shared by every instance: at most four tiles are turned into buffers at once, on
	 * minimum-priority threads, and further submissions wait in the pool's queue.
	 */
	private static final ExecutorService tileExecutor = Executors.newFixedThreadPool(4, PriorityThreadFactory.createPrioritizedFactory("TileBuffers",
		Thread.MIN_PRIORITY));
	private final Marker callback;
	private final SegmentRenderer failureHandler;
	private final SegmentLoader retryHandler;
	private final TileLoader downloader;
	private final Toggle cancelFlag;
	private final Dispatcher glQueue;
	private final DiskTileCache simplifiedLoader;
	private final DiskTileCache regularLoader;
	private final TileId tileId;
	private final MapController tileCache;

	@Override
	public final Object call()
	{
		return mapAction();
	}

	public TileFetchTask(Toggle cancelFlag, TileId tileId, SegmentRenderer failureHandler, @Provided @Named("simplified") DiskTileCache simplifiedLoader, @Provided @Named("regular") DiskTileCache regularLoader, @Provided Marker callback, @Provided SegmentLoader retryHandler, @Provided TileLoader downloader, @Provided Dispatcher glQueue, @Provided @Named("regular") MapController tileCache)
	{
		this.cancelFlag = cancelFlag;
		this.tileId = tileId;
		this.simplifiedLoader = simplifiedLoader;
		this.regularLoader = regularLoader;
		this.callback = callback;
		this.failureHandler = failureHandler;
		this.retryHandler = retryHandler;
		this.downloader = downloader;
		this.glQueue = glQueue;
		this.tileCache = tileCache;
	}

	@Override
	public final void onMapSegment(TileId tile)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("onLoadingFailed");
		sb.append(' ');
		sb.append(tile);
		new String(sb);

		// Once cancelled, a failed tile is reported instead of retried. A retry hands this object
		// and the same cancel flag back to the loader.
		if (this.cancelFlag.isReady())
		{
			this.failureHandler.renderSegment(tile);
		}
		else
		{
			SegmentLoader loader = this.retryHandler;
			TileFetchTask callback = this;
			Toggle flag = this.cancelFlag;
			loader.load(tile, callback, flag);
		}
	}

	@Override
	public final void onMapChunk(FullTile tile)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("onTileFetched");
		sb.append(' ');
		sb.append(tile.tileId);
		new String(sb);

		// The tile is stored in its level's layer before dispatch, so it stays cached even if
		// dispatch then finds the task cancelled.
		this.tileCache.getLayer(tile.tileId.level).putTile(tile);

		dispatch(tile);
	}

	@Override
	public final void visitSegment(TileId tile)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("onTileDownloadFailure");
		sb.append(' ');
		sb.append(tile);
		new String(sb);

		this.failureHandler.renderSegment(tile);
	}

	@Override
	public final void visitTile(FullTile tile)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("onTileDownloadSuccess");
		sb.append(' ');
		sb.append(tile.tileId);
		new String(sb);

		// Same store-then-dispatch path as onMapChunk.
		this.tileCache.getLayer(tile.tileId.level).putTile(tile);

		dispatch(tile);
	}
	
	private void dispatch(final FullTile tile)
	{
		// This first check, on the caller's thread, avoids queueing pool work for a tile that is
		// no longer wanted.
		if (this.cancelFlag.isReady())
		{
			this.failureHandler.renderSegment(tile.tileId);
			return;
		}

		tileExecutor.submit(new Runnable()
		{
			@Override
			public final void run()
			{
				// Checked again on the pool thread, because cancellation can arrive while the task
				// waits in the queue.
				if (TileFetchTask.this.cancelFlag.isReady())
				{
					TileFetchTask.this.failureHandler.renderSegment(tile.tileId);
					return;
				}

				// The loader also receives the cancel flag and the failure handler; draw is the
				// callback it is given for the built buffer and its route data.
				TileFetchTask.this.downloader.loadTile(tile, new RenderCallback()
				{
					@Override
					public final void draw(final TileBuffer buf, final RouteRenderData renderData)
					{
						// the buffers are uploaded on the GL thread
						TileFetchTask.this.glQueue.post(new Runnable()
						{
							@Override
							public final void run()
							{
								// Last check, on the GL thread: a tile cancelled after its buffer
								// was built still goes to renderSegment, not renderGeometry.
								if (TileFetchTask.this.cancelFlag.isReady())
								{
									TileFetchTask.this.failureHandler.renderSegment(tile.tileId);
									return;
								}

								// Render data is attached before renderGeometry sees the buffer.
								buf.setRenderData(renderData);

								TileFetchTask.this.failureHandler.renderGeometry(buf);
							}
						});
					}
				}, TileFetchTask.this.cancelFlag, TileFetchTask.this.failureHandler);
			}
		});
	}

	private Void mapAction()
	{
		DiskTileCache tileCache = this.regularLoader;
		TileId tile = this.tileId;
		Toggle cancelFlag = this.cancelFlag;
		// Only a false result from tryStart submits a TileLoadTask, with this object as the
		// listener for its outcome.
		boolean started = tileCache.tryStart(tile);

		if (!started)
		{
			try
			{
				// A rejected submission, such as one made after the executor has shut down, is
				// dropped, and this code calls no listener method for the tile.
				tileCache.executor.submit(new TileLoadTask(tileCache, cancelFlag, tile, this));
			}
			catch (RejectedExecutionException ignored)
			{
			}
		}

		// The Callable result is always null; results arrive through the listener methods.
		return null;
	}
}
