/*
 * Holds a player's identity, display name, optional avatar URL and sign-in provider.
 */
package com.example.sudoku.domain

data class PlayerProfile(
    val playerId: String,
    val displayName: String,
    val avatarUrl: String? = null,
    val provider: AuthProvider
)
