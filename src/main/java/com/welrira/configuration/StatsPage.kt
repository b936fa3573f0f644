/*
 * Lists the stats pages, each with an identifier equal to its constant name.
 */
package com.welrira.configuration

enum class StatsPage(@JvmField val identifier: String) {
    TRIPS("TRIPS"),
    STATS("STATS"),
    PZU_CARD("PZU_CARD")
}
