/*
 * Captures a board state plus notes mapped from Int keys to Int sets.
 */
package com.example.sudoku.domain

data class MoveSnapshot(
    val board: List<Int>,
    val notes: Map<Int, Set<Int>>
)
