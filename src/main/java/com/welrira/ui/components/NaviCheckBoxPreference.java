/*
 * CheckBoxPreference whose summary text is limited to a set number of lines. The limit comes from
 * the NaviCheckBoxPreference styleable and defaults to 5. The summary view's id is in the
 * platform's internal resource class, so onBindView looks it up by reflection. The limit is
 * applied only when that lookup finds the view.
 */
package com.welrira.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welrira.Orange.R;

import java.lang.reflect.Field;

public class NaviCheckBoxPreference extends CheckBoxPreference {

    private int maxSummaryLines;


    public NaviCheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
    }

    public NaviCheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NaviCheckBoxPreference);
        // Index 0 is the first attribute in the styleable; 5 is used when it is absent.
        maxSummaryLines = a.getInt(0, 5);
        // A TypedArray must be recycled after use.
        a.recycle();
    }

    public NaviCheckBoxPreference(Context context) {
        // This constructor reads no attributes, so maxSummaryLines takes the default of 5 lines.
        super(context);
        maxSummaryLines = 5;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // the id of the internal summary view is looked up by reflection
        TextView summary = null;
        try {
            Class<?> internal = Class.forName("com.android.internal.R");
            Class<?>[] classes = internal.getClasses();
            Class<?> idClass = null;
            // Scans the nested classes of the internal R class for the one named id.
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().equals("id")) {
                    idClass = clazz;
                    break;
                }
            }

            if (idClass == null) {
                return; // can't get the id programmatically, don't bother
            }

            Field f = idClass.getDeclaredField("summary");
            boolean accessible = f.isAccessible();
            f.setAccessible(true);
            // The field is static, so the object argument is ignored.
            int summaryID = f.getInt(idClass);
            // Puts the field's original accessibility flag back.
            f.setAccessible(accessible);

            summary = (TextView) view.findViewById(summaryID);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (summary != null) {
            summary.setMaxLines(maxSummaryLines);
        }
    }
}
