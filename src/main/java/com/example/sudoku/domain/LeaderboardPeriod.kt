/*
 * Time windows, each pairing an API string value with a Dutch display label.
 */
package com.example.sudoku.domain

enum class LeaderboardPeriod(val apiValue: String, val label: String) {
    DAILY("daily", "Dagelijks"),
    WEEKLY("weekly", "Wekelijks"),
    ALL("all", "Aller tijden")
}
