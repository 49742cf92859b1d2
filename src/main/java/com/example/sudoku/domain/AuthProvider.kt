package com.example.sudoku.domain

/**
 * How a player is signed in: as a guest of this installation or through Google Play Games.
 */
enum class AuthProvider { GUEST, GOOGLE_PLAY }
