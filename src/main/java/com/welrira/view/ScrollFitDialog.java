/*
 * An AlertDialog that, once its views are built, finds the internal message view and buttonPanel
 * id by reflection and passes them to shrinkScrollViewToContent. That static helper is also used
 * by ReflectiveAlertDialog. It looks for the view with the given id around the start view. If that
 * view is a ScrollView whose content fills or overflows it, the helper sizes it to the content
 * after the first layout pass. Reflection failures are printed and leave the dialog unchanged.
 */
package com.welrira.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

final class ScrollFitDialog extends AlertDialog {
    private int buttonPanelId;

    ScrollFitDialog(Context context) {
        super(context, 0);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Runs first so the internal controller has created its views before mMessageView is read.
        super.onCreate(savedInstanceState);

        try {
            Class<?> alertControllerClass = Class.forName("com.android.internal.app.AlertController");
            final Field alertControllerField = AlertDialog.class.getDeclaredField("mAlert");
            final boolean alertControllerFieldAccessControl = alertControllerField.isAccessible();
            alertControllerField.setAccessible(true);

            TextView messageView;
            final Field messageViewField = alertControllerClass.getDeclaredField("mMessageView");
            final boolean messageViewFieldAccessControl = messageViewField.isAccessible();
            messageViewField.setAccessible(true);
            messageView = (TextView) messageViewField.get(alertControllerField.get(this));
            messageViewField.setAccessible(messageViewFieldAccessControl);

            Class<?>[] internalR = Class.forName("com.android.internal.R").getDeclaredClasses();
            Class<?> id = null;

            for (Class<?> clazz : internalR) {
                if ("com.android.internal.R.id".equals(clazz.getCanonicalName())) {
                    id = clazz;
                    break;
                }
            }
            if (id == null) id = Class.forName("com.android.internal.R.id");

            // The id is looked up only when a message view exists; otherwise buttonPanelId stays 0
            // and the helper does nothing, since its walk starts from null.
            if (messageView != null) {
                Field buttonPanelField = id.getDeclaredField("buttonPanel");
                boolean buttonPanelFieldAccessControl = buttonPanelField.isAccessible();
                buttonPanelField.setAccessible(true);
                buttonPanelId = (Integer) buttonPanelField.get(null);
                buttonPanelField.setAccessible(buttonPanelFieldAccessControl);
            }

            alertControllerField.setAccessible(alertControllerFieldAccessControl);

            shrinkScrollViewToContent(messageView, buttonPanelId);

        } catch (ClassNotFoundException e) {
            // Stack traces are printed, and the dialog still shows with its default layout.
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchFieldException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    static void shrinkScrollViewToContent(View messageView, int buttonPanelId) {
        // findViewById also searches descendants, so each step up to a parent widens the search;
        // reaching the root without a match leaves this null.
        View buttonPanel = null;

        // walk up the hierarchy until a view with the given id is found
        while (messageView != null) {
            buttonPanel = messageView.findViewById(buttonPanelId);
            if (buttonPanel != null) {
                break;
            }
            messageView = (View) messageView.getParent();
        }

        // Anything other than a ScrollView, including no match, is left alone.
        if (buttonPanel instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) buttonPanel;
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public final void onGlobalLayout() {
                            // Removed first so the adjustment runs once, after the first layout
                            // pass, when measured heights are known.
                            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            View content = scrollView.getChildAt(0);

                            // Applies only when the content is at least as tall as the scroll
                            // view, e.g. a 300 px scroll view over 320 px of content; shorter
                            // content leaves it unchanged.
                            if (scrollView.getMeasuredHeight() <= content.getMeasuredHeight()) {
                                content.setPadding(content.getPaddingLeft(), 0,
                                        content.getPaddingRight(), content.getPaddingBottom());
                                ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                                // The scroll view takes the content's measured height, 320 px in
                                // that example, as both its height and its minimum height.
                                layoutParams.height = content.getMeasuredHeight();
                                scrollView.setLayoutParams(layoutParams);
                                scrollView.setMinimumHeight(content.getMeasuredHeight());
                                scrollView.setPadding(scrollView.getPaddingLeft(), 0,
                                        scrollView.getPaddingRight(), 0);
                                // The top margin is cleared only when the layout params carry
                                // margins.
                                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                    ViewGroup.MarginLayoutParams marginLayoutParams =
                                            (ViewGroup.MarginLayoutParams) layoutParams;
                                    marginLayoutParams.topMargin = 0;
                                    scrollView.setLayoutParams(marginLayoutParams);
                                }
                            }
                        }
                    });
        }
    }
}
