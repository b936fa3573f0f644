/*
 * Base type that turns a stats page into an integer index.
 */
package com.welrira.configuration

abstract class StatsPageIndexer {
    abstract fun indexOf(page: StatsPage): Int
}
