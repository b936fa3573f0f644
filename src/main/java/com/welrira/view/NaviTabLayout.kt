/*
 * A horizontal tab row that sizes its text children once, on the first measure pass that finds
 * children. Each TextView first gets a width equal to its text plus padding. If the widths add up
 * to more than the row's width, or wrapping is requested, every TextView switches to multi-line
 * and fills the parent instead.
 */
package com.welrira.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.welrira.Orange.R

class NaviTabLayout : LinearLayout {

    private var wrapText: Boolean = false
    private var tabPadding: Int = 0
    private var measured = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.NaviTabLayout)
        // index 0: wrap text, index 1: tab padding
        wrapText = a.getBoolean(0, false)
        // Without the attribute, the padding falls back to the navi_padding dimension.
        tabPadding = a.getDimensionPixelSize(1, resources.getDimensionPixelSize(R.dimen.navi_padding))
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (!measured) {
            var textWidth = 0
            (0 until childCount).forEach {
                val child = getChildAt(it)
                if (child is TextView) {
                    child.isSingleLine = !wrapText
                    // For example, text measuring 80px with 24px of padding gives the tab a width
                    // of 104.
                    val viewWidth: Float = child.paint.measureText(child.text.toString()) + tabPadding
                    val textViewData = child.layoutParams
                    textViewData.width = viewWidth.toInt()
                    textWidth += viewWidth.toInt()
                    child.layoutParams = textViewData
                }
            }
            // Because super.onMeasure ran before the widths were set, measuredWidth here reflects
            // the earlier layout params.
            if (textWidth > measuredWidth || wrapText) {
                (0 until childCount).forEach {
                    val child = getChildAt(it)
                    if (child is TextView) {
                        child.isSingleLine = false
                        val viewWidth = child.layoutParams
                        viewWidth.width = ViewGroup.LayoutParams.MATCH_PARENT
                        child.layoutParams = viewWidth
                    }
                }
            }

            // This stays false while the row has no children, so tabs added later are still sized.
            measured = childCount > 0
        }
    }
}
