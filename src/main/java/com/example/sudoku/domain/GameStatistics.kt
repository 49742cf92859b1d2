/*
 * Immutable game totals plus the fastest time recorded for each difficulty.
 */
package com.example.sudoku.domain

data class GameStatistics(
    val gamesPlayed: Int = 0,
    val gamesWon: Int = 0,
    val totalWinningTimeSeconds: Long = 0,
    val totalHints: Int = 0,
    val fastestTimes: Map<Difficulty, Long> = emptyMap()
) {
    /**
     * Integer division truncates, so 305 s over 2 wins gives 152; zero wins returns 0 instead of
     * dividing.
     */
    val averageTimeSeconds: Long
        get() = if (gamesWon == 0) 0 else totalWinningTimeSeconds / gamesWon
}
