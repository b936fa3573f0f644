/*
 * Indexer that returns 0 for every page.
 */
package com.welrira.configuration

object ZeroStatsPageIndexer : StatsPageIndexer() {
    override fun indexOf(page: StatsPage): Int = 0
}
