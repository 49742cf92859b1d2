/*
 * One ranked leaderboard row; avatarUrl may be null and completedAt stays an unparsed String.
 */
package com.example.sudoku.domain

data class LeaderboardEntry(
    val rank: Int,
    val playerId: String,
    val displayName: String,
    val avatarUrl: String?,
    val difficulty: Difficulty,
    val timeSeconds: Int,
    val hintsUsed: Int,
    val mistakes: Int,
    val score: Int,
    val completedAt: String
)
