/*
 * Enumerates the six top-level screen values, carrying no extra data.
 */
package com.example.sudoku.domain

enum class AppScreen { MENU, GAME, LEADERBOARD, STATISTICS, SETTINGS, ABOUT }
