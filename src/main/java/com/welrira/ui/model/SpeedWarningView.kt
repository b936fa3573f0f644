/*
 * Fills a warning card with a progress bar and two speed labels taken from an AverageSpeedModel.
 * bindDetail never reads the detail attributes. A null model leaves all views as they were.
 */
package com.welrira.ui.model

import android.content.Context
import android.view.View
import android.widget.TextView
import com.welrira.Orange.R
import com.welrira.net.protocol.objects.WarningAttributes
import com.welrira.services.core.CompactMapService
import com.welrira.ui.DrawableFactory
import com.welrira.ui.controller.IndexMapper
import com.welrira.utils.RoundingUtils
import com.welrira.view.LinearProgressView

class SpeedWarningView(context: Context, warningBar: View, iconGen: IndexMapper, imageCache: DrawableFactory, compactMapService: CompactMapService?) : WarningCard<AverageSpeedModel>(compactMapService, imageCache, iconGen, warningBar, context) {

    private val progressBar = warningBar.findViewById<LinearProgressView>(R.id.asc_progress)!!
    private val primarySpeedText = timeContainer.findViewById<TextView>(R.id.asc_speed)!!
    /**
     * Both labels have the same view id but sit in different containers, so each lookup is scoped
     * to its own container.
     */
    private val secondarySpeedText = altTimeContainer.findViewById<TextView>(R.id.asc_speed)!!

    init {
        // The bar runs from 0 to 100, which matches the end distance scaled by 100 below.
        this.progressBar.setMaxValue(100)
    }

    override fun bindDetail(detail: WarningAttributes?, obj: AverageSpeedModel?) {
        obj?.also {
            // The end distance is scaled by 100 and rounded to a whole step, so an end distance of
            // 0.42 sets the bar to 42.
            this.progressBar.setProgress((RoundingUtils.roundTo(it.getEndDistance() * 100.0, 1.0)).toInt())
            // A NaN start distance has no number to show, so both labels fall back to dashes.
            if (it.getStartDistance().isNaN()) {
                this.primarySpeedText.text = "--"
                this.secondarySpeedText.text = "--"
            } else {
                this.primarySpeedText.text = "${RoundingUtils.roundTo(it.getStartDistance(), 1.0).toInt()}"
                this.secondarySpeedText.text = "${RoundingUtils.roundTo(it.getStartDistance(), 1.0).toInt()}"
            }
        }
    }
}
