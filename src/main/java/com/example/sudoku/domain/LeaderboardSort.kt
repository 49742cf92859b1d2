/*
 * Sort orders, each with an API string value and a Dutch label.
 */
package com.example.sudoku.domain

enum class LeaderboardSort(val apiValue: String, val label: String) {
    SCORE("score", "Hoogste score"),
    TIME("time", "Snelste tijd")
}
