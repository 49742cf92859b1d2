package com.example.sudoku.domain

/**
 * total is base + speedBonus - hintPenalty - mistakePenalty, never below zero.
 */
data class ScoreBreakdown(
    val base: Int,
    val speedBonus: Int,
    val hintPenalty: Int,
    val mistakePenalty: Int,
    val total: Int
)
