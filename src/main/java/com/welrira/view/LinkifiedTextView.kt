/*
 * A text view whose links are clickable and drawn in the app's default navigation color when it is
 * inflated from XML.
 */
package com.welrira.view

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.welrira.Orange.R
import com.welrira.ui.utils.ColorCompat

class LinkifiedTextView : AppCompatTextView {
    val links: List<String> = mutableListOf()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        linksClickable = true
        setLinkTextColor(ColorCompat.getColor(resources, R.color.navi_default))
    }

    /**
     * When built in code, the link settings above are not applied.
     */
    constructor(context: Context) : super(context)
}
