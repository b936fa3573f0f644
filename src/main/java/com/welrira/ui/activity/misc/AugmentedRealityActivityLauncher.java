/*
 * Trampoline that gets camera permission before opening AugmentedRealityActivity, forwarding its
 * own action and extras unchanged and then finishing. start builds the arShow intent from a
 * collection of point items, and the two interfaces declare the callbacks the AR screen
 * implements.
 */
package com.welrira.ui.activity.misc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrira.ar.ARPoint;
import com.welrira.net.protocol.objects.FavoriteLocation;
import com.welrira.ui.activity.core.BaseActivity;
import com.welrira.ui.utils.PointListItem;

import java.util.ArrayList;
import java.util.Collection;

public class AugmentedRealityActivityLauncher extends BaseActivity {

    /**
     * True only for the first onResume; later resumes pass false to askForPermission.
     */
    private boolean permissionRequested = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (askForPermission(Manifest.permission.CAMERA, false, permissionRequested))
                launchArActivity();
            permissionRequested = false;
        } else launchArActivity();
    }

    @Override
    public void onNegativeClicked(String tag) {
        finish();
    }

    private void launchArActivity() {
        Intent intent = new Intent(this, AugmentedRealityActivity.class);
        // Action and extras are copied so the AR screen sees the same "params" or "query" it would
        // have received directly.
        intent.putExtras(getIntent());
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        finish();
    }

    /**
     * Items without a location are skipped, and each location is copied before it is wrapped.
     */
    private static ArrayList<ARPoint> toArPoints(Collection<PointListItem> in) {
        ArrayList<ARPoint> out = new ArrayList<>();
        for (PointListItem item : in) {
            FavoriteLocation location = item.location;
            if (location != null) out.add(new ARPoint(location.location.getLocation().copy(), item.title, item.subtitle, item.leftIcon));
        }
        return out;
    }

    public static void start(Context context, Collection<PointListItem> points) {
        Intent intent = new Intent(context, AugmentedRealityActivityLauncher.class);
        intent.setAction("com.welrira.arShow");
        intent.putExtra("params", toArPoints(points));
        context.startActivity(intent);
    }


    public interface PermissionChecker {
        boolean hasCameraPermission();

        void closeOnDenied();
    }

    public interface ArCallback extends PermissionChecker {
        void showError();
    }

}
