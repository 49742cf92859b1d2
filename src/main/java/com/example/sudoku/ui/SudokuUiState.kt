/*
 * Holds the app's screen state as one immutable snapshot with fresh-start defaults, and derives
 * the elapsed time and hint countdown from the stored nowEpochMs, so they stay fixed until a copy
 * carries a new time.
 */
package com.example.sudoku.ui

import com.example.sudoku.domain.AppScreen
import com.example.sudoku.domain.GameStatistics
import com.example.sudoku.domain.LeaderboardEntry
import com.example.sudoku.domain.LeaderboardFilters
import com.example.sudoku.domain.OnlineSession
import com.example.sudoku.domain.SavedGame
import com.example.sudoku.domain.ScoreBreakdown
import com.example.sudoku.domain.Settings

data class SudokuUiState(
    val screen: AppScreen = AppScreen.MENU,
    val game: SavedGame? = null,
    val settings: Settings = Settings(),
    val statistics: GameStatistics = GameStatistics(),
    val nowEpochMs: Long = System.currentTimeMillis(),
    val loading: Boolean = true,
    val generating: Boolean = false,
    val onlineSession: OnlineSession? = null,
    val guestMode: Boolean = false,
    val authenticating: Boolean = false,
    val onlineMessage: String? = null,
    val leaderboardEntries: List<LeaderboardEntry> = emptyList(),
    val leaderboardFilters: LeaderboardFilters = LeaderboardFilters(),
    val leaderboardLoading: Boolean = false,
    val lastScoreBreakdown: ScoreBreakdown? = null
) {
    /**
     * Whole seconds elapsed, truncated toward zero; with no game it is 0.
     */
    val elapsedSeconds: Long
        get() = (game?.elapsedMs(nowEpochMs) ?: 0L) / 1_000L
    /**
     * Rounds the remaining wait up, so 1,001 ms left gives (1001 + 999) / 1000 = 2; a past or
     * missing availability time clamps to 0 and reads 0.
     */
    val hintSecondsRemaining: Int
        get() = (((game?.hintAvailableAtEpochMs ?: 0L) - nowEpochMs).coerceAtLeast(0L) + 999L).div(1_000L).toInt()
}
