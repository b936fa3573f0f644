/*
 * Builds alert dialogs whose internal AlertController state is read and rewritten by reflection.
 * The builder copies the framework builder's hidden parameters onto a ReflectiveAlertDialog. That
 * dialog's onCreate takes the custom content view, strips ViewStubs carrying the internal topPanel
 * and buttonPanel ids, and puts the view back before the base onCreate runs. Afterwards it may
 * pass the view to ScrollFitDialog.shrinkScrollViewToContent. If reflection fails, the builder
 * falls back to the default dialog and onCreate still creates the dialog normally.
 */
package com.welrira.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welrira.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveAlertDialog extends AlertDialog {
    private final static String TAG = ReflectiveAlertDialog.class.getSimpleName();

    /**
     * Internal buttonPanel id read by reflectView; it stays 0 if reflection fails or there is no
     * content view, and that turns the shrink step off.
     */
    private int buttonPanelId;

    ReflectiveAlertDialog(Context context) {
        super(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // reflectView also runs the base onCreate, so the dialog's views exist once it returns.
        View content = reflectView(savedInstanceState);

        // Shrinking runs only when there is a content view and a resolved buttonPanel id, and the
        // DeviceUtils check passes.
        if (content != null && buttonPanelId != 0 && DeviceUtils.isSamsungAndroid7Plus()) {
            ScrollFitDialog.shrinkScrollViewToContent(content, buttonPanelId);
        }
    }

    private View reflectView(Bundle savedInstanceState) {
        View content = null;
        try {
            Class<?> alertControllerClass = Class.forName("com.android.internal.app.AlertController");
            final Field alertControllerField = AlertDialog.class.getDeclaredField("mAlert");
            final boolean alertControllerFieldAccessControl = alertControllerField.isAccessible();
            alertControllerField.setAccessible(true);

            final Field viewField = alertControllerClass.getDeclaredField("mView");
            final boolean viewFieldAccessControl = viewField.isAccessible();
            viewField.setAccessible(true);

            // Reads the custom view object set directly on the dialog's internal controller, if
            // there is one.
            content = (View) viewField.get(alertControllerField.get(this));

            viewField.setAccessible(viewFieldAccessControl);

            // Without a view object, a layout resource id may have been set instead; it is
            // inflated here so the stubs can be stripped from a concrete view tree.
            if (content == null) {
                final Field viewLayoutResIdField = alertControllerClass.getDeclaredField("mViewLayoutResId");
                final boolean viewLayoutResIdFieldAccessControl = viewLayoutResIdField.isAccessible();
                viewLayoutResIdField.setAccessible(true);

                int viewLayoutResId = viewLayoutResIdField.getInt(alertControllerField.get(this));

                viewLayoutResIdField.setAccessible(viewLayoutResIdFieldAccessControl);

                if (viewLayoutResId != 0) {
                    content = View.inflate(getContext(), viewLayoutResId, null);
                }
            }

            Class<?>[] internalR = Class.forName("com.android.internal.R").getDeclaredClasses();
            Class<?> id = null;

            // Finds the nested internal R.id class by canonical name, and falls back to loading it
            // by name if the scan finds none.
            for(Class<?> clazz : internalR) {
                if("com.android.internal.R.id".equals(clazz.getCanonicalName())) {
                    id = clazz;
                    break;
                }
            }
            if(id == null) id = Class.forName("com.android.internal.R.id");

            if (content != null) {
                Field topPanelField = id.getDeclaredField("topPanel");
                boolean topPanelFieldAccessControl = topPanelField.isAccessible();
                topPanelField.setAccessible(true);
                // This is a static field, so the instance argument is null.
                int topPanelId = topPanelField.getInt(null);
                topPanelField.setAccessible(topPanelFieldAccessControl);

                Field buttonPanelField = id.getDeclaredField("buttonPanel");
                boolean buttonPanelFieldAccessControl = buttonPanelField.isAccessible();
                buttonPanelField.setAccessible(true);
                buttonPanelId = (Integer) buttonPanelField.get(null);
                buttonPanelField.setAccessible(buttonPanelFieldAccessControl);

                // Removes only ViewStubs carrying these ids, at any depth in the content; other
                // views with the same ids stay.
                removeViewStubs(content, topPanelId);
                removeViewStubs(content, buttonPanelId);

                viewField.setAccessible(true);
                // Writes the stripped view back into the controller's mView so the base onCreate
                // below uses it.
                viewField.set(alertControllerField.get(this), content);
                viewField.setAccessible(buttonPanelFieldAccessControl);
            }

            alertControllerField.setAccessible(alertControllerFieldAccessControl);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException ignore) {}


        // Runs whether or not the reflection above succeeded, and after the content was written
        // back. After a failure, content may be null and buttonPanelId 0, which onCreate treats as
        // nothing to shrink.
        super.onCreate(savedInstanceState);

        return content;
    }

    /**
     * Walks the tree depth first, removing matching ViewStub children and recursing into each
     * child it visits.
     */
    private void removeViewStubs(View container, int id) {
        if (container instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) container;

            for (int i = 0; i < vg.getChildCount(); ++i) {
                View child = vg.getChildAt(i);
                if (child.getId() == id && child instanceof ViewStub) {
                    vg.removeView(child);
                }
                removeViewStubs(child, id);
            }
        }
    }

    /**
     * Replaces the framework builder's dialog creation so the result is a ReflectiveAlertDialog
     * carrying the same parameters.
     */
    public static final class ReflectiveAlertBuilder extends AlertDialogBuilder {
        public ReflectiveAlertBuilder(Context context) {
            super(context);
        }

        @Override
        protected final AlertDialog createDialog() {
            try {
                Class<?> alertControllerClass = Class.forName("com.android.internal.app.AlertController");
                Class<?> alertParamsClass = null;

                // The AlertParams class is looked up among the controller's nested classes by
                // canonical name; if it is missing, the method goes to the fallback.
                for (Class<?> clazz : alertControllerClass.getDeclaredClasses()) {
                    if ("com.android.internal.app.AlertController.AlertParams".equals(clazz.getCanonicalName())) {
                        alertParamsClass = clazz;
                        break;
                    }
                }
                if (alertParamsClass == null) throw new ClassNotFoundException("com.android.internal.app.AlertController.AlertParams");

                final Field pField = AlertDialog.Builder.class.getDeclaredField("P");
                final boolean pFieldAccessControl = pField.isAccessible();
                pField.setAccessible(true);
                // Reads the builder's hidden parameter object, whose context, settings and
                // listeners are copied below.
                Object params = pField.get(this);
                pField.setAccessible(pFieldAccessControl);

                Field mContextField = alertParamsClass.getDeclaredField("mContext");
                final boolean mContextFieldAccessControl = mContextField.isAccessible();
                Context mContext = (Context) mContextField.get(params);
                mContextField.setAccessible(mContextFieldAccessControl);

                // The dialog is created with the context stored in the parameters.
                final ReflectiveAlertDialog alertDialog = new ReflectiveAlertDialog(mContext);
                final Field mAlertField = AlertDialog.class.getDeclaredField("mAlert");
                final boolean mAlertFieldAccessControl = mAlertField.isAccessible();

                final Method applyMethod = alertParamsClass.getDeclaredMethod("apply", alertControllerClass);
                final boolean applyMethodAccessControl = applyMethod.isAccessible();

                mAlertField.setAccessible(true);
                applyMethod.setAccessible(true);
                // Applies the stored parameters to the new dialog's own internal controller.
                applyMethod.invoke(params, mAlertField.get(alertDialog));
                applyMethod.setAccessible(applyMethodAccessControl);
                mAlertField.setAccessible(mAlertFieldAccessControl);

                // Cancelability and the cancel, dismiss and key listeners are copied from the
                // parameters onto the dialog one by one.
                Field mCancelableField = alertParamsClass.getDeclaredField("mCancelable");
                final boolean mCancelableFieldAccessControl = mCancelableField.isAccessible();
                mCancelableField.setAccessible(true);
                alertDialog.setCancelable(mCancelableField.getBoolean(params));
                mCancelableField.setAccessible(mCancelableFieldAccessControl);

                Field mOnCancelListener = alertParamsClass.getDeclaredField("mOnCancelListener");
                final boolean mOnCancelListenerAccessControl = mOnCancelListener.isAccessible();
                mOnCancelListener.setAccessible(true);
                alertDialog.setOnCancelListener((DialogInterface.OnCancelListener) mOnCancelListener.get(params));
                mOnCancelListener.setAccessible(mOnCancelListenerAccessControl);

                Field mOnDismissListener = alertParamsClass.getDeclaredField("mOnDismissListener");
                final boolean mOnDismissListenerAccessControl = mOnDismissListener.isAccessible();
                mOnDismissListener.setAccessible(true);
                alertDialog.setOnDismissListener((DialogInterface.OnDismissListener) mOnDismissListener.get(params));
                mOnDismissListener.setAccessible(mOnDismissListenerAccessControl);

                Field mOnKeyListener = alertParamsClass.getDeclaredField("mOnKeyListener");
                final boolean mOnKeyListenerAccessControl = mOnKeyListener.isAccessible();
                mOnKeyListener.setAccessible(true);
                DialogInterface.OnKeyListener onKeyListener = (DialogInterface.OnKeyListener) mOnKeyListener.get(params);
                mOnKeyListener.setAccessible(mOnKeyListenerAccessControl);

                // The key listener is set only when one was given, while the cancel and dismiss
                // listeners are set even when null.
                if (onKeyListener != null) {
                    alertDialog.setOnKeyListener(onKeyListener);
                }

                return alertDialog;
            } catch (ClassNotFoundException e) {
                // fall back to the default dialog
            } catch (NoSuchFieldException e) {
                // fall back to the default dialog
            } catch (IllegalAccessException e) {
                // fall back to the default dialog
            } catch (NoSuchMethodException e) {
                // fall back to the default dialog
            } catch (InvocationTargetException e) {
                // fall back to the default dialog
            }

            // Reached only after one of the caught reflection failures in the block above.
            return super.createDialog();
        }
    }
}
