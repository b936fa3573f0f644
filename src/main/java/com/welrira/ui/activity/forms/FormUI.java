/*
 * Abstract base for one form screen. Subclasses provide the layout, view setup, state saving and
 * restoring, activity-result handling and the job sent on submit, and convert turns form data of
 * type V into a result of type T. FormListener carries job outcomes back to the screen registered
 * through setListener.
 */
package com.welrira.ui.activity.forms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrira.exceptions.JobException;
import com.welrira.jobs.CancelableJob;
import com.welrira.services.context.ContextService;
import com.welrira.ui.utils.jobdialogs.JobClient;

public abstract class FormUI<T, V> implements JobClient {

    protected final Activity activity;
    /**
     * Null until setListener is called.
     */
    protected FormListener listener;

    public FormUI(Activity activity) {
        this.activity = activity;
    }

    public final void setListener(FormListener listener) {
        this.listener = listener;
    }

    protected abstract void initViews();

    public abstract void onServiceReady(ContextService service);

    protected abstract void onPause();

    public abstract Bundle saveState(Bundle outState);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract T convert(V formData);

    public abstract CancelableJob buildJob();

    public abstract int getLayoutId();

    public abstract void restoreState(Bundle savedInstanceState);

    interface FormListener {

        void onSuccess(Object message);

        void onFailure(JobException error);
    }

    public enum FormType {
        POI,
        NONE;

        /**
         * Matches constant names exactly and case-sensitively. Null or any other string gives
         * NONE; for example "poi" returns NONE.
         */
        public static FormType fromName(String name) {
            for (FormType type : FormType.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return NONE;
        }
    }

}
