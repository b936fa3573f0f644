package com.welrira.jobs;

import com.welrira.exceptions.ConnectionException;
import com.welrira.exceptions.JobException;
import com.welrira.exceptions.RemoteServiceException;
import com.welrira.exceptions.RoamingException;
import com.welrira.network.anomaly.NetworkReporterFactory;
import com.welrira.services.WorkIndicator;
import com.welrira.services.remote.ConnectionManager;
import com.welrira.services.remote.RemoteConnection;

import java.io.IOException;

/**
 * Base class for all network-depending tasks.
 * 
 *
 * @param <V> type of the job result
 */
public abstract class NetworkJob<V> extends CancelableJob<V> {

    private static final String TAG = NetworkJob.class.getSimpleName();

    /**
     * Optional indicator; setWorkType ignores it while it is null.
     */
    public volatile WorkIndicator workIndicator;

    public NetworkJob() {
        this(null);
    }

    public NetworkJob(CancelListener c) {
        super(c);
    }

    /**
     * Hook for clients to perform some work. Note how the {@link #perform()}
     * method is final in order to properly handle network errors and connection
     * states.
     */
    protected abstract V perform(RemoteConnection con) throws RemoteServiceException, IOException;

    protected WorkIndicator.WorkType workType() {
        return WorkIndicator.WorkType.GENERIC_NETWORK;
    }

    /**
     * Attempts to set the given work type, if the indicator is specified.
     */
    private void setWorkType(WorkIndicator.WorkType workType) {
        // Read once into a local so a concurrent reset to null cannot cause an NPE.
        WorkIndicator indicator = workIndicator;
        if (indicator != null) {
            indicator.setWorkType(workType);
        }
    }

    /**
     * Must be set before perform(); a null here throws NullPointerException at connect().
     */
    public ConnectionManager connection;

    @Override
    public final V perform() throws JobException {
        // Read once so cancel() and perform() work on the same manager.
        ConnectionManager scm = connection;
        
        try {
            setWorkType(WorkIndicator.WorkType.CONNECTING);
            RemoteConnection con = scm.connect();

            setWorkType(workType());
            // Connecting can take a while, so cancellation is checked again before the work
            // starts.
            V result = cancelled ? null : perform(con);

            setWorkType(WorkIndicator.WorkType.NONE);
            
            return result;
        } catch (ConnectionException e) {
        	NetworkReporterFactory.getReporter().onException(e, "catch 1 / roaming: " + e.networkHint);
        	// networkHint selects the roaming variant of the error.
        	if (e.networkHint) {
        		setWorkType(WorkIndicator.WorkType.DISCONNECTED_ROAMING);
                throw new RoamingException();
        	} else {
        		setWorkType(WorkIndicator.WorkType.DISCONNECTED);
        		throw e;
        	}
        } catch (IOException e) {
            // An IOException caused by cancel() disconnecting is expected and is not turned into
            // an error.
            if (!cancelled && !scm.isStopRequested()) {

            	NetworkReporterFactory.getReporter().onException(e, "catch 2");
                setWorkType(WorkIndicator.WorkType.DISCONNECTED);
                throw new ConnectionException();
            }
            
            String eMsg = "catch 2 / isCancelled(): " + cancelled + " / scm.isStopRequested(): " + scm.isStopRequested();
            NetworkReporterFactory.getReporter().onException(e, eMsg);
            
            // Falls through, so a cancelled job returns null.
            setWorkType(WorkIndicator.WorkType.NONE);
            
        } catch (RuntimeException ex) {
            NetworkReporterFactory.getReporter().onException(ex, "catch 3");
            setWorkType(WorkIndicator.WorkType.NONE);
            // Any runtime failure is shown to the user as a generic internal error.
            throw new JobException(com.welrira.Orange.R.string.internal_error);
        } catch (JobException e) {
            NetworkReporterFactory.getReporter().onException(e, "catch 4");
            setWorkType(WorkIndicator.WorkType.NONE);
            throw e;
        }
        
    	return null;
    }

    @Override
    public final synchronized void cancel() {
        // Marks the job cancelled before disconnecting, so the IOException this causes is taken as
        // a cancellation.
        super.cancel();

        ConnectionManager scm = connection;
        
        if (scm != null) {
            scm.disconnect();
        }
    }
}
