/*
 * Runs a given action when its text is clicked, then clears the widget's pressed state.
 */
package com.welrira.view

import android.text.style.ClickableSpan
import android.view.View

class RunnableClickableSpan(private val action: Runnable) : ClickableSpan() {
    override fun onClick(widget: View?) {
        action.run()
        widget?.isPressed = false
    }
}
