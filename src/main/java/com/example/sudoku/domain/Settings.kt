/*
 * Holds the user's toggles for sound, theme, error checking and automatic notes, with defaults.
 */
package com.example.sudoku.domain

data class Settings(
    val soundEnabled: Boolean = true,
    val darkTheme: Boolean = false,
    val automaticErrorCheck: Boolean = true,
    val automaticNotes: Boolean = false
)
