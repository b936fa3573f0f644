/*
 * Shows points over the live camera preview, either a fixed list taken from saved state or an
 * arShow intent, or the results of a free search run once the service binds. onCreate wires the
 * camera surface and three sensors into an OrientationTracker that feeds an OverlayState wrapping
 * the AugmentedRealityView. onServiceBound adds the location service listener and seeds the
 * tracker with the last fix. The view calls back through onPointVisible and onFirstFix, which
 * drive a name panel that hides itself after a timeout and a GPS wait dialog that stays until
 * accuracy is good enough.
 */
package com.welrira.ui.activity.misc;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.ar.ARPoint;
import com.welrira.ar.AugmentedRealityView;
import com.welrira.ar.AugmentedRealityViewListener;
import com.welrira.ar.CameraSurfaceCallback;
import com.welrira.ar.LocationUpdateListener;
import com.welrira.ar.OrientationTracker;
import com.welrira.ar.OverlayState;
import com.welrira.ar.PointRanker;
import com.welrira.datamodel.FixedPointLocation;
import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.jobs.FreeSearchJob;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.net.protocol.objects.LocationInfo;
import com.welrira.services.context.ContextService;
import com.welrira.services.location.LocationSource;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.activity.core.ServicesRightsActivity;
import com.welrira.ui.activity.dialogs.BaseDialog;
import com.welrira.ui.utils.PointListItem;
import com.welrira.ui.utils.SearchProgressText;
import com.welrira.utils.Formatter;
import com.welrira.utils.WeakSensorListener;
import com.welrira.utils.freesearch.QueryParams;
import com.welrira.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class AugmentedRealityActivity extends BaseActivity implements AugmentedRealityViewListener, AugmentedRealityActivityLauncher.ArCallback {

    /**
     * How long, in milliseconds, the name panel stays up after the last onPointVisible call.
     */
    private static final long OSD_DISAPPEARING_TIME = 5000L;
    /**
     * Elapsed-realtime deadline after which the periodic hide task hides the name panel;
     * onPointVisible pushes it forward.
     */
    private long poiHideTime = SystemClock.elapsedRealtime();
    private Handler handler;
    private Runnable hidePoiRunnable;
    private ViewGroup poiNameContainer;
    private QueryParams queryParams;
    private LocationSource locationProvider;
    private LocationUpdateListener locationListener;
    private SensorEventListener sensorListener;
    private OrientationTracker locationTracker;
    private OverlayState arController;
    AugmentedRealityView arView;
    /**
     * Set once the rights screen returns with any result; while it is false, each service bind
     * launches that screen again.
     */
    private volatile boolean rightsAccepted;

    @Override
    public final void showError() {
        // Posted through the handler created in onCreate on the main thread, so the label is
        // changed there whichever thread reports the error.
        handler.post(new Runnable() { public final void run() {
            TextView errorLabel = (TextView)findViewById(R.id.ar_error);
            if (errorLabel != null) errorLabel.setVisibility(View.VISIBLE);
        } });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        setTitle(null);
        setContentView(R.layout.augmented_reality_layout);

        SurfaceView cameraSurfaceView   = (SurfaceView)findViewById(R.id.camera_surface_view);
        SurfaceHolder surfaceHolder     = cameraSurfaceView.getHolder();
        Display display                 = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        CameraSurfaceCallback callback  = new CameraSurfaceCallback(this, display);
        surfaceHolder.addCallback(callback);
        //noinspection deprecation
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        poiNameContainer = (ViewGroup)findViewById(R.id.poi_name_container);
        arView = (AugmentedRealityView)findViewById(R.id.ar_view);
        arView.setListener(this);
        arController = new OverlayState(arView);
        // Sensor readings flow from WeakSensorListener to OrientationTracker to OverlayState to
        // the view; the same tracker also gets positions through LocationUpdateListener, so
        // orientation and location meet in one object.
        locationTracker = new OrientationTracker(arController);
        sensorListener = new WeakSensorListener(locationTracker);
        locationListener = new LocationUpdateListener(arView, locationTracker);
        SensorManager sensorManager = getSensorManager();
        // Registered here and unregistered only in onDestroy, so the sensors keep running while
        // the activity is paused.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),  SensorManager.SENSOR_DELAY_GAME);
        // Runs last because it configures the view and listener set up above.
        readIntentParams(getIntent(), savedInstanceState);
    }

    /**
     * Chooses the point list by priority: saved state first, then the "params" of an arShow
     * intent, otherwise an empty list; only the arSearch action sets queryParams, and any other
     * action leaves its previous value.
     */
    private void readIntentParams(Intent intent, Bundle savedInstanceState) {
        ArrayList<ARPoint> params;
        if (savedInstanceState != null) {
            params = savedInstanceState.getParcelableArrayList("params");
        } else if ("com.welrira.arShow".equals(intent.getAction())) {
            params = intent.getParcelableArrayListExtra("params");
        } else {
            // This reads the intent passed in, so from onNewIntent the query is taken from the
            // new intent.
            if ("com.welrira.arSearch".equals(intent.getAction())) {
                queryParams = intent.getParcelableExtra("query");
            }
            // Search results arrive later in the job's onResult and replace this empty list
            // through the ranker.
            params = new ArrayList<>();
        }

        // Reset the view's compass labels, paints and points
        AugmentedRealityView view = arView;
        Paint mainDirectionPaint = new Paint();
        mainDirectionPaint.setColor(Color.GREEN);
        mainDirectionPaint.setTextSize(40.0F);
        mainDirectionPaint.setAntiAlias(true);
        Paint minorDirectionPaint = new Paint();
        minorDirectionPaint.setColor(Color.GREEN);
        minorDirectionPaint.setTextSize(35.0F);
        minorDirectionPaint.setAntiAlias(true);
        // Keys are compass bearings in degrees; the four cardinal points use the larger 40-unit
        // paint and the diagonals the 35-unit one.
        view.labels = new SparseArray<>();
        view.labels.put(0, new Pair<>("N", mainDirectionPaint));
        view.labels.put(45, new Pair<>("NE", minorDirectionPaint));
        view.labels.put(90, new Pair<>("E", mainDirectionPaint));
        view.labels.put(135, new Pair<>("SE", minorDirectionPaint));
        view.labels.put(180, new Pair<>("S", mainDirectionPaint));
        view.labels.put(225, new Pair<>("SW", minorDirectionPaint));
        view.labels.put(270, new Pair<>("W", mainDirectionPaint));
        view.labels.put(315, new Pair<>("NW", minorDirectionPaint));
        view.pathPaint = new Paint();
        view.pathPaint.setAntiAlias(true);
        view.pathPaint.setColor(Color.RED);
        view.pathPaint.setStyle(Paint.Style.FILL);
        // With active false, onFirstFix never reports an accurate fix, so this yields false and,
        // if no "waitingForGps" dialog is attached yet, queues one; each new intent therefore
        // restarts the wait for GPS.
        view.locationFixed = false;
        if (view.listener != null) {
            view.locationFixed = view.listener.onFirstFix(view.locationFixed);
        }
        // A fresh ranker replaces any points from a previous intent.
        view.pointRanker = new PointRanker(params);
        view.backgroundPaint.setARGB(150, 10, 10, 10);
        view.backgroundPaint.setAntiAlias(true);
        view.statusToast = Toast.makeText(view.getContext(), R.string.ar_camera_to_horizon, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Rebuilds labels, paints and the point list from the new intent, discarding the points
        // shown before.
        readIntentParams(intent, null);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The request code passed to ServicesRightsActivity in onServiceBound.
            case 1122:
                // Marked accepted on any result so the rights screen is not launched again; a
                // cancel closes the AR screen instead.
                rightsAccepted = true;

                if (resultCode == RESULT_CANCELED) {
                    finish();
                }

                break;

            default:
                super.onActivityResultPostService(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onServiceBound(boolean justCreated, ContextService service) {
        super.onServiceBound(justCreated, service);

        // Setup below continues without waiting for the rights screen to return.
        if (!rightsAccepted) {
            ServicesRightsActivity.startForResult(this, 1, 1122);
        }

        arView.setImageCache(service.drawableFactory);
        locationProvider = service.locationService;
        locationProvider.addListener(locationListener);

        // Seeds the tracker with the last known fix so points can be placed before the listener's
        // first update.
        LocationInfo lastInfo = locationProvider.getLastInfo();

        if (lastInfo != null) {
            FixedPointLocation location = lastInfo.location;
            locationTracker.setLocation(location.getLatitude(), location.getLongitude());
        }

        // Only an arSearch intent sets queryParams; the search runs as a titled job whose progress
        // text is built from the same query.
        if (queryParams != null) {
            service.jobExecutor.executeWithTitle(new JobCallback() {
                @Override
                public void onSuccess(CancelableJob job) {
                    super.onSuccess((FreeSearchJob) job);
                    // The activity finishes when the search is cancelled.
                    finish();
                }

                @Override
                public void onResult(CancelableJob job, Object result) {
                    // Items without a location are dropped and each location is copied before
                    // wrapping, the same conversion as
                    // AugmentedRealityActivityLauncher.toArPoints.
                    List<PointListItem> getResult = (List<PointListItem>) result;

                    final AugmentedRealityView view = arView;
                    ArrayList<ARPoint> points = new ArrayList<>();
                    for (PointListItem item : getResult) {
                        FavoriteLocation location = item.location;
                        if (location != null) points.add(
                                new ARPoint(location.location.getLocation().copy(), item.title, item.subtitle, item.leftIcon));
                    }

                    // Replaces whatever points the ranker held, which for a search is the empty
                    // list from readIntentParams.
                    view.pointRanker.setPoints(points);
                }

                @Override
                public void onFailure(CancelableJob job, JobException e) {
                    // A failed search closes the screen as well.
                    super.onFailure((FreeSearchJob) job, e);
                    finish();
                }
            }, new FreeSearchJob(service, queryParams), SearchProgressText.buildProgressText(getResources(), queryParams), this);
        }
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy before the service bound, when locationProvider is still
        // null.
        SensorManager sensorManager = getSensorManager();

        if (sensorManager != null && sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        if (locationProvider != null) {
            locationProvider.removeListener(locationListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // A new runnable on each resume; onPause removes it through this same field, so one chain
        // runs at a time. It ticks every 2.5 s and hides the panel once the deadline has passed:
        // shown at t, it disappears at the first tick after t + 5 s, between 5 and 7.5 s later.
        hidePoiRunnable = new Runnable() {
            public void run() {
                if (SystemClock.elapsedRealtime() > poiHideTime) poiNameContainer.setVisibility(View.GONE);
                // Reposts itself, so the loop continues until onPause removes it.
                handler.postDelayed(this, 2500L);
            }
        };

        handler.post(hidePoiRunnable);
        super.onResume();
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(hidePoiRunnable);
        super.onPause();
    }

    private SensorManager getSensorManager() {
        return (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public final void onPointVisible(final String name, final String address, final double distance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String distanceText;

                // A distance of exactly 0 shows no distance line; otherwise the text is the
                // distance label, a space and the formatted distance.
                if (distance == 0) {
                    distanceText = "";
                } else {
                    StringBuilder distanceTextBuilder = new StringBuilder(getString(R.string.on_board_css_distance)).append(" ");
                    distanceTextBuilder.append(Formatter.formatDistance(distance, getResources()));
                    distanceText = distanceTextBuilder.toString();
                }

                ((TextView)findViewById(R.id.poi_name)).setText(name);
                ((TextView)findViewById(R.id.poi_address)).setText(address);
                ((TextView)findViewById(R.id.poi_type_and_distance)).setText(distanceText);
                // Each visible point extends the deadline, so the panel stays while points keep
                // being reported.
                poiHideTime = SystemClock.elapsedRealtime() + OSD_DISAPPEARING_TIME;
                poiNameContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns true only when active is true, the wait dialog is attached, and the last fix has
     * unknown accuracy or accuracy below 50: 30 removes the dialog and returns true, 80 leaves it.
     * In every other case it adds the dialog if it is missing and returns false.
     */
    @Override
    public final boolean onFirstFix(boolean active) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final DialogFragment waitDialog = (DialogFragment) fragmentManager.findFragmentByTag("waitingForGps");

        boolean accuracyOk = false;

        if (active && waitDialog != null) {
            LocationInfo info = locationProvider.getLastInfo();

            if (info != null) {
                Float accuracy = info.getAccuracy();
                accuracyOk = accuracy == null || accuracy < 50;
            }
        }

        if (accuracyOk) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(waitDialog);
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // state has been saved.
                    transaction.commitAllowingStateLoss();
                }
            });
            return true;
        } else if (waitDialog == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(new GpsWaitDialog(), "waitingForGps");
                    transaction.commitAllowingStateLoss();
                }
            });
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored by readIntentParams, which prefers these saved points over any intent extras.
        outState.putParcelableArrayList("params", arView.getPoints());
    }

    /**
     * Checks the accuracy of the given location and shows a dialog if it is too low.
     *
     * @return <code>true</code> if the accuracy is acceptable
     */
    public static boolean checkAccuracy(FragmentActivity parent, LocationInfo location) {
        // Looser than onFirstFix: unknown accuracy or accuracy below 100 passes; 120 or a null
        // location shows the alert and returns false.
        boolean valid = location != null && (location.getAccuracy() == null || location.getAccuracy() < 100);

        if (!valid) {
            new AlertDialogBuilder(parent)
                    .setTitle(R.string.view_inactive)
                    .setMessage(R.string.ar_accuracy_too_low)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }

        return valid;
    }

    /**
     * Public and static so the fragment manager can recreate it from its class; cancelling it
     * finishes the hosting activity.
     */
    public static final class GpsWaitDialog extends BaseDialog {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return AlertDialogBuilder.createProgressDialog(getActivity(), getString(R.string.gps_connecting_s_fixing_position));
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            FragmentActivity activity = getActivity();
            if (activity != null) activity.finish();
        }
    }

    @Override
    public final boolean hasCameraPermission() {
        // Before Android 6.0 the camera permission is granted at install, so no runtime check is
        // made.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final void closeOnDenied() {
        finish();
    }

}
