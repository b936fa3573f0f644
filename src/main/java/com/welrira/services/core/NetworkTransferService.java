package com.welrira.services.core;

import com.welrira.network.anomaly.NetworkReporterFactory;
import com.welrira.model.storage.PropertyBag;
import com.welrira.net.protocol.ConnectionListener;
import com.welrira.net.protocol.objects.TransferStats;

/**
 * Keeps traffic counters in a TransferStats that is persisted through the RouteStore state, and
 * counts connection progress and timeouts into it.
 */
public final class NetworkTransferService extends RouteStore implements ConnectionListener {

	private volatile boolean started;

	TransferStats transferStats;

	public NetworkTransferService(final StoreListener listener, final PropertyBag storage) {
		super(listener);
		this.transferStats = new TransferStats(storage);
	}

	@Override
	protected final PropertyBag.PropertyBagProvider currentState() {
		return this.transferStats;
	}

    public final void stop() {
        this.transferStats.reset();
		this.notifyChanged();
    }

	@Override
	public final void onProgress(final long size) {
		this.ensureStarted();
		this.transferStats.addInput(size);
	}

	@Override
	public final void onTimeout(final long bytesWritten) {
		this.ensureStarted();
		// The bytesWritten value is added to the output counter, not the input counter.
		this.transferStats.addOutput(bytesWritten);
	}

	@Override
	public final void onConnected() {
		this.notifyChanged();
	}

	@Override
    public final void onError(Exception e) {
        NetworkReporterFactory.getReporter().onException(e, "NetworkTransferManager");
    }

    /**
     * The first progress or timeout event starts a session exactly once per instance; stop()
     * resets the counters but does not clear the started flag.
     */
    private void ensureStarted() {
        if (!this.started) {
            this.started = true;
            this.transferStats.startSession();
        }

	}

	/**
	 * Copies the given counters into the existing stats rather than swapping the reference, so
	 * currentState() keeps returning the same object.
	 */
	public final void replaceTransfer(final TransferStats transfer) {
		this.transferStats.copyFrom(transfer);
		this.notifyChanged();
	}
}
