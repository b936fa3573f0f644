/*
 * Wraps AppHarness so online-job tests run the app against a real local server, with a ServerTap
 * in between that records and can answer each request. The constructor points the app's server
 * list at the tap before anything connects. A test then calls start, then register, then perform
 * or execute for single jobs, or drives screens with until. Every wait pumps the harness rather
 * than sleeping. close tears the parts down in the reverse order of their creation.
 */
package com.welrira;

import android.preference.PreferenceManager;

import com.welrira.datamodel.FixedPointLocation;
import com.welrira.datamodel.Position;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.NetworkJob;
import com.welrira.jobs.RegistrationJob;
import com.welrira.net.protocol.errors.AccountRegistrationResponse;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.Waypoint;
import com.welrira.services.context.ContextService;


import java.util.function.BooleanSupplier;

import standin.server.ServerTap;

/**
 * For the tests of the online jobs: the app under AppHarness, pointed at a ServerTap in front of
 * the stand-in server, with its core service started as the launch flow starts it.
 */
public final class LiveApp {
    /**
     * Owns the Robolectric app, its service controller and the server behind the tap.
     */
    public final AppHarness harness;
    /**
     * Records every request the app sends and lets a test replace the server's answers per request
     * class.
     */
    public final ServerTap tap;

    public LiveApp() throws Exception {
        harness = new AppHarness();
        tap = new ServerTap(harness.server);
        // Written before the service starts, so its first connection already reads the tap's url;
        // commit rather than apply makes the write land before the next line runs.
        PreferenceManager.getDefaultSharedPreferences(harness.app).edit()
                .putString("pref_servers_list", tap.url()).commit();
    }

    /**
     * Looked up anew on each call, so callers always get the service the controller currently
     * holds.
     */
    public ContextService service() {
        return harness.service();
    }

    /** Starts the core service and waits until its stores are loaded. */
    public ContextService start() throws Exception {
        // Runs onStartCommand with no flags and start id 1, as a launch does; the stores load
        // afterwards, so the service must be polled for readiness.
        harness.serviceController.startCommand(0, 1);
        if (!until(() -> service().initialized, 20000)) {
            throw new AssertionError("the core service did not start");
        }
        return service();
    }

    /** Registers this device with the server as the registration screens do and stores the login. */
    public void register() throws Exception {
        // The registration job takes almost all its inputs as null; only the client config and
        // tracker come from the service, which is enough for the server to create an account.
        ContextService service = service();
        RegistrationJob job = new RegistrationJob(service.getClientConfig(), null, null, null, service.tracker,
                null, null, null, null, false, null, null, null);
        AccountRegistrationResponse account = perform(job);
        // Storing the certificate and id is what marks the app as logged in, and the app's later
        // login and sync run only from then on.
        service.registrationStore.login(account.getCert(), account.getId(), false);
    }

    /** Runs a network job on the app's connection, on this thread; its result. */
    public <V> V perform(NetworkJob<V> job) throws Exception {
        // The job has no connection of its own; without this assignment perform would have nothing
        // to send through.
        job.connection = service().serverConnectionManager;
        return job.perform();
    }

    /** Runs a job through the app's executor and waits for its outcome on the main thread. */
    public <V, T extends CancelableJob<V>> Outcome<V> execute(T job) throws Exception {
        final Outcome<V> outcome = new Outcome<V>();
        // Each callback sets done last, so once a waiter sees done, value or error is already set.
        service().jobExecutor.execute(new com.welrira.ui.utils.jobdialogs.JobListener<V, T>() {
            @Override
            public void onResult(T job, V result) {
                outcome.value = result;
                outcome.done = true;
            }

            @Override
            public void onSuccess(T job) {
                outcome.done = true;
            }

            @Override
            public void onFailure(T job, com.welrira.exceptions.JobException exception) {
                outcome.error = exception;
                outcome.done = true;
            }
        }, job);
        // The result of the wait is not checked, so after 20 s the caller gets an Outcome with
        // done still false and must test it.
        until(() -> outcome.done, 20000);
        return outcome;
    }

    /**
     * Filled from the executor's callbacks; the volatile fields let the test thread see those
     * writes while it polls.
     */
    public static final class Outcome<V> {
        public volatile V value;
        public volatile com.welrira.exceptions.JobException error;
        public volatile boolean done;
    }

    /** An unnamed point at the coordinates, as the app keeps a user's point. */
    public static FavoriteLocation place(double latitude, double longitude) {
        // Wraps the coordinates in a fixed point, position and waypoint, with no name set.
        return new FavoriteLocation(new Waypoint(new Position(new FixedPointLocation(latitude, longitude))));
    }

    /** Runs the app until the condition holds or the time is up; whether it holds. */
    public boolean until(BooleanSupplier condition, long millis) throws Exception {
        // Adapts a BooleanSupplier to the harness's own condition type; the harness takes the time
        // limit first.
        return harness.until(millis, condition::getAsBoolean);
    }

    /**
     * Stops the service before the harness, so its shutdown still runs inside a live app, and
     * closes the tap before the process ends.
     */
    public void close() throws Exception {
        harness.serviceController.destroy();
        harness.close();
        tap.close();
        AppHarness.endProcess();
    }

}
