package com.welrira.ui.activity.misc;

import android.content.Intent;

import com.welrira.ui.activity.core.SplashActivity;
import com.welrira.ui.activity.search.PointsListFragmentActivity;
import com.welrira.ui.activity.search.fragments.PointsListFragment;

/**
 * Shortcut-creation entry point. It picks a recent point and then opens CreateShortcutActivity for
 * it, whose shortcut it hands back to the launcher. There is no default target.
 */
public class ExternalCreateShortcutActivity extends SplashActivity {

    @Override
    protected Intent getTargetIntent() {
        return null;
    }

    @Override
    protected void onProceed() {
        startActivityForResult(PointsListFragmentActivity.createIntent(this, PointsListFragment.ListType.RECENT, -1),
                REQUEST_CODE);
    }

    @Override
    protected void onActivityResultPostService(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    startActivityForResult(CreateShortcutActivity.createIntent(this,
                            PointsListFragmentActivity.parseSelectedPoint(data).location), REQUEST_CODE_SHORTCUT);
                } else forceClose();
                break;
            case REQUEST_CODE_SHORTCUT:
                // The launcher that asked takes the shortcut from this result.
                setResult(resultCode, data);
                finish();
                break;
            default:
                super.onActivityResultPostService(requestCode, resultCode, data);
        }
    }

    private static final int REQUEST_CODE = 4097;
    private static final int REQUEST_CODE_SHORTCUT = 4098;

}
