/*
 * Maps stats pages to fixed positions: TRIPS 0, STATS 1, PZU_CARD 2; an unmapped page gets 0.
 */
package com.welrira.configuration

object MappedStatsPageIndexer : StatsPageIndexer() {
    private val indexByPage = hashMapOf(
        StatsPage.TRIPS to 0,
        StatsPage.STATS to 1,
        StatsPage.PZU_CARD to 2
    )
    override fun indexOf(page: StatsPage): Int = indexByPage[page] ?: 0
}
