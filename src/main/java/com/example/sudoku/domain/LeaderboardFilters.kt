/*
 * Leaderboard query filters; by default any difficulty, the all-time period, and sorting by score.
 */
package com.example.sudoku.domain

data class LeaderboardFilters(
    val difficulty: Difficulty? = null,
    val period: LeaderboardPeriod = LeaderboardPeriod.ALL,
    val sort: LeaderboardSort = LeaderboardSort.SCORE
)
