package com.example.sudoku.domain

/**
 * The backend's bearer token together with the player it belongs to.
 */
data class OnlineSession(
    val token: String,
    val player: PlayerProfile
)
