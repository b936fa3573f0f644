/*
 * Keeps only entries in the VALID_POSITION state, asks the provider to build renderers for them,
 * reports any Exception to the error handler, and passes the result to the listener.
 */
package com.welrira.opengl;

import com.welrira.opengl.api.HazeBatchListener;
import com.welrira.opengl.api.HazeEntry;
import com.welrira.opengl.api.HazeLayerProvider;
import com.welrira.opengl.api.HazeRenderer;
import com.welrira.opengl.api.ThreadErrorHandler;

import java.util.ArrayList;
import java.util.List;

public final class HazeBillboardBuildingJob implements Runnable {
	
	private final HazeLayerProvider provider;
	private final HazeBatchListener listener;
	private final List<HazeEntry> hazes;
	private final ThreadErrorHandler errorHandler;
	
	public HazeBillboardBuildingJob(List<HazeEntry> hazes, HazeLayerProvider provider, HazeBatchListener listener, ThreadErrorHandler errorHandler) {
		this.provider = provider;
		this.listener = listener;
		this.hazes = hazes;
		this.errorHandler = errorHandler;
	}
	
	@Override
	public final void run() {
		List<HazeRenderer> hazeBatch = null;
		try {
			try {
			    ArrayList<HazeEntry> filteredList = new ArrayList<HazeEntry>();
			    for (HazeEntry hazeEntry : this.hazes) {
			        if (hazeEntry.getState() == HazeState.VALID_POSITION) {
			            filteredList.add(hazeEntry);
			        }
			    }
				hazeBatch = provider.createHazes(filteredList);
			} catch (Exception e) {
				errorHandler.onError(Thread.currentThread(), e);
			}	
		} finally {
			// Runs in finally, so the listener hears back once per run even on failure. In that
			// case it receives null, including for throwables that are not Exceptions and so skip
			// the error handler.
			listener.accept(hazeBatch);
		}
	}
}
