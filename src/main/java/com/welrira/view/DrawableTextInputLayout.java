/*
 * Wraps TextInputLayout so a layout can name its edit text by id and restyle the floating hint,
 * and routes error messages to an outside TextView and underline. The constructor reads the styled
 * attributes once. Each onLayout pass then uses reflection on private TextInputLayout and
 * CollapsingTextHelper members: first it rebinds the edit text, then it shifts the collapsed-hint
 * bounds and applies its color and size. setUnderlineView must be called before setErrorMessage
 * whenever an underline is used, because the underline's tag stores the color that is restored
 * when the error clears.
 */
package com.welrira.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrira.Orange.R;
import com.welrira.utils.Formatter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DrawableTextInputLayout extends TextInputLayout implements ErrorMessageHolder {

    /**
     * Collapsed hint size in pixels, from getDimension; 0 when the attribute is absent, which
     * leaves the helper's own size and turns off the vertical shift.
     */
    private float collapsedTextSize;

    /**
     * Read only as a switch: a positive value enables the vertical hint shift, whose amount comes
     * from collapsedTextSize.
     */
    private float hintSpacing;

    /**
     * Null when the attribute is absent, so onLayout leaves every hint color at its default.
     */
    private Integer collapsedTextColor;

    /**
     * 0 when unset, which turns off rebinding in onLayout because it requires a positive id.
     */
    private int editTextId;

    /**
     * Recolored red during an error; its tag holds the normal color saved by setUnderlineView.
     */
    private View underlineView;

    /**
     * When set, errors are written here instead of through TextInputLayout's own error display.
     */
    private TextView errorView;

    public DrawableTextInputLayout(Context context) {
        // No attributes are read here, so every styled field keeps its zero or null default.
        super(context);
    }

    public DrawableTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes follow R.styleable.DrawableTextInputLayout: 0 edit text id, 1 collapsed
        // color, 2 hint spacing, 3 collapsed size.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DrawableTextInputLayout);
        collapsedTextColor = ta.hasValue(1) ? ta.getColor(1, 0) : null;
        collapsedTextSize = ta.getDimension(3, 0);
        hintSpacing = ta.getDimension(2, 0);
        editTextId = ta.getResourceId(0, 0);
        ta.recycle();
    }

    /**
     * Runs the superclass layout first, then applies the overrides on every layout pass. Any
     * reflection failure is only printed, so the layout keeps the superclass behavior.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Class superclass = DrawableTextInputLayout.class.getSuperclass();
        // Rebinds the edit text given by id through the private TextInputLayout API
        if (editTextId > 0 && findViewById(editTextId) != getEditText()) {
            // The id is looked up in this layout's subtree, so the edit text must be a descendant
            // of it.
            final EditText editText = (EditText) findViewById(editTextId);
            try {
                Field mEditText = superclass.getDeclaredField("mEditText");
                boolean mEditTextAccessStateRestore = mEditText.isAccessible();
                mEditText.setAccessible(true);
                // Clears the current binding so that the private setEditText starts from no edit
                // text. Once the new one is bound, later passes find it equal to getEditText and
                // skip this block.
                mEditText.set(this, null);
                // Each reflective member's accessibility flag is restored right after use, and the
                // same pattern repeats below.
                mEditText.setAccessible(mEditTextAccessStateRestore);
                Method setEditText = superclass.getDeclaredMethod("setEditText", EditText.class);
                boolean setEditTextAccessStateRestore = setEditText.isAccessible();
                setEditText.setAccessible(true);
                setEditText.invoke(this, editText);
                setEditText.setAccessible(setEditTextAccessStateRestore);
            } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Adjusts bounds, color and size of the collapsed hint through the private CollapsingTextHelper
        if (getEditText() != null) {
            try {
                Field mCollapsingTextHelper = superclass.getDeclaredField("mCollapsingTextHelper");
                boolean mCollapsingTextHelperAccessStateRestore = mCollapsingTextHelper.isAccessible();
                mCollapsingTextHelper.setAccessible(true);
                Object collapsingTextHelper = mCollapsingTextHelper.get(this);
                mCollapsingTextHelper.setAccessible(mCollapsingTextHelperAccessStateRestore);
                Class collapsingTextHelperClass = Class.forName("android.support.design.widget.CollapsingTextHelper");
                Method setCollapsedBounds = collapsingTextHelperClass.getDeclaredMethod("setCollapsedBounds", int.class, int.class, int.class, int.class);
                Method recalculate = collapsingTextHelperClass.getDeclaredMethod("recalculate");
                boolean setCollapsedBoundsAccessStateRestore = setCollapsedBounds.isAccessible();
                boolean recalculateAccessStateRestore = recalculate.isAccessible();
                setCollapsedBounds.setAccessible(true);
                recalculate.setAccessible(true);
                Field mCollapsedBounds = collapsingTextHelperClass.getDeclaredField("mCollapsedBounds");
                boolean mCollapsedBoundsAccessStateRestore = mCollapsedBounds.isAccessible();
                mCollapsedBounds.setAccessible(true);
                Rect collapsedBound = (Rect) mCollapsedBounds.get(collapsingTextHelper);
                mCollapsedBounds.setAccessible(mCollapsedBoundsAccessStateRestore);
                // The cast applies before the division, so a 37.5px size gives 37 and then 18.
                // That 18 raises the bounds' top by 18 / 3 = 6px and their bottom by 18px.
                int hintYBound = ((Float) hintSpacing).compareTo((float) 0) > 0 ? (int) collapsedTextSize / 2 : 0;
                Rect editTextPaddings = getEditTextPaddings();
                Rect editTextPadding = getEditTextCompoundPaddings();
                // The left edge moves by the plain left padding minus the compound left padding.
                // For example, with a 16px padding and an 80px compound padding from a left
                // drawable, the left edge is reduced by 64px. The top and bottom move by the
                // amounts derived from hintYBound.
                setCollapsedBounds.invoke(collapsingTextHelper, collapsedBound.left - editTextPadding.left + editTextPaddings.left, collapsedBound.top - hintYBound / 3, collapsedBound.right, collapsedBound.bottom - hintYBound);
                // Must follow setCollapsedBounds so that the helper recomputes text positions from
                // the new bounds.
                recalculate.invoke(collapsingTextHelper);
                recalculate.setAccessible(recalculateAccessStateRestore);
                setCollapsedBounds.setAccessible(setCollapsedBoundsAccessStateRestore);
                if (collapsedTextColor != null) {
                    // A single-color list, so the hint shows this color in every state.
                    ColorStateList colorStateList = ColorStateList.valueOf(collapsedTextColor);
                    Method setCollapsedTextColor = collapsingTextHelperClass.getDeclaredMethod("setCollapsedTextColor", ColorStateList.class);
                    boolean setCollapsedTextColorAccessStateRestore = setCollapsedTextColor.isAccessible();
                    setCollapsedTextColor.setAccessible(true);
                    setCollapsedTextColor.invoke(collapsingTextHelper, colorStateList);
                    setCollapsedTextColor.setAccessible(setCollapsedTextColorAccessStateRestore);
                    // The same list is also written to the layout's focused and default color
                    // fields, so those fields hold the configured color too.
                    Field mFocusedTextColor = superclass.getDeclaredField("mFocusedTextColor");
                    boolean mFocusedTextColorAccessStateRestore = mFocusedTextColor.isAccessible();
                    mFocusedTextColor.setAccessible(true);
                    mFocusedTextColor.set(this, colorStateList);
                    mFocusedTextColor.setAccessible(mFocusedTextColorAccessStateRestore);
                    Field mDefaultTextColor = superclass.getDeclaredField("mDefaultTextColor");
                    boolean mDefaultTextColorAccessStateRestore = mDefaultTextColor.isAccessible();
                    mDefaultTextColor.setAccessible(true);
                    mDefaultTextColor.set(this, colorStateList);
                    mDefaultTextColor.setAccessible(mDefaultTextColorAccessStateRestore);
                }
                if (((Float) collapsedTextSize).compareTo((float) 0) > 0) {
                    // Local copy shadows the field of the same name.
                    float collapsedTextSize = this.collapsedTextSize;
                    Method setCollapsedTextSize = collapsingTextHelperClass.getDeclaredMethod("setCollapsedTextSize", float.class);
                    boolean setCollapsedTextSizeAccessStateRestore = setCollapsedTextSize.isAccessible();
                    setCollapsedTextSize.setAccessible(true);
                    setCollapsedTextSize.invoke(collapsingTextHelper, collapsedTextSize);
                    setCollapsedTextSize.setAccessible(setCollapsedTextSizeAccessStateRestore);
                }
            } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the edit text's plain padding, or an all-zero Rect when no edit text is bound.
     */
    private Rect getEditTextPaddings() {
        final Rect emptyRect = new Rect(0, 0, 0, 0);
        if (getEditText() != null) {
            final EditText editText = getEditText();
            emptyRect.set(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(),
                    editText.getPaddingBottom());
        }
        return emptyRect;
    }

    /**
     * Like getEditTextPaddings, but includes the space taken by compound drawables.
     */
    private Rect getEditTextCompoundPaddings() {
        final Rect emptyRect = new Rect(0, 0, 0, 0);
        if (getEditText() != null) {
            final EditText editText = getEditText();
            emptyRect.set(editText.getCompoundPaddingLeft(), editText.getCompoundPaddingTop(),
                    editText.getCompoundPaddingRight(), editText.getCompoundPaddingBottom());
        }
        return emptyRect;
    }

    @Override
    public void setErrorMessage(String msg) {
        // Blank or null messages clear the error, as judged by Formatter.isNotBlank.
        boolean hasError = Formatter.isNotBlank(msg);
        if(errorView != null) {
            errorView.setText(hasError ? msg : null);
            // INVISIBLE rather than GONE, so the error view keeps its space and the layout does
            // not jump.
            errorView.setVisibility(hasError ? VISIBLE : INVISIBLE);
        } else {
            // Without an outside error view, the built-in error display is enabled only while
            // there is a message.
            setErrorEnabled(hasError);
            setError(hasError ? msg : null);
        }
        if(underlineView != null) {
            underlineView.setBackgroundColor(hasError
                    ? getResources().getColor(R.color.red)
                    : (Integer) underlineView.getTag());
        }
    }

    public void setHint(int id) {
        // Ids of 0 or below clear the hint instead of looking up a resource.
        setHint(id > 0 ? getResources().getString(id) : null);
    }

    public void setErrorMessage(int id) {
        // Ids of 0 or below clear the error.
        setErrorMessage(id > 0 ? getResources().getString(id) : null);
    }

    public void setUnderlineView(View underlineView) {
        this.underlineView = underlineView;
        if(this.underlineView != null) {
            // The background must be a ColorDrawable, or this cast fails. Its color is saved in
            // the tag so setErrorMessage can restore it.
            this.underlineView.setTag(((ColorDrawable) this.underlineView.getBackground()).getColor());
        }
    }

    public void setErrorView(TextView errorView) {
        this.errorView = errorView;
    }
}
