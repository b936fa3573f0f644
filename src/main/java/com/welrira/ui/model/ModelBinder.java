/*
 * Connects an InfoModel to the UI through an Android Handler. The constructor registers the binder
 * as a model observer. Each change, or refresh, reposts one runnable that tells the dispatcher
 * this binder changed, and subclasses create Binding objects that redraw views from the model.
 */
package com.welrira.ui.model;

import android.os.Handler;

import com.welrira.ui.activity.core.ModelBinderHost;
import com.welrira.ui.event.ModelListener;

public abstract class ModelBinder<T extends InfoModel> implements ModelListener {

    private final Handler handler;
	final BinderObserver dispatcher;
	protected final T model;
	private final Runnable updateRunnable = new Runnable() {
		@Override
        public final void run() {
			ModelBinder.this.dispatcher.onBinderChanged(ModelBinder.this);
		}
	};
	
	public enum BinderType {
        MAP,
        TRIP,
        MESSAGE,
        HUD
    }
	
	public ModelBinder(Handler handler, BinderObserver dispatcher, T model) {
		this.handler = handler;
		this.dispatcher = dispatcher;
		this.model = model;
		this.model.addObserver(this);
	}

	public void onDetach() { }

	@Override
	public final void onModelChanged(InfoModel model) {
		// Removing before posting coalesces a burst of changes into a single pending dispatcher
		// callback on the handler's thread.
		this.handler.removeCallbacks(this.updateRunnable);
		this.handler.post(this.updateRunnable);
	}

	public final void refresh() {
		this.onModelChanged(this.model);
	}

	protected final T getModel() {
		return this.model;
	}

	public abstract BinderType getBinderType();
	
	public abstract Binding createBinding(ModelBinderHost host);
	
	public abstract class Binding {

		protected abstract void update(InfoModel model);
		
		public final void update() {
			update(ModelBinder.this.model);
		}
		
	}

	public final class EmptyBinding extends Binding {

		@Override
        public final void update(InfoModel model) { }
		
	}
	
}
