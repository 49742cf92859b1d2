/*
 * Bundles a puzzle grid, its solution grid and an integer score as flat Int lists.
 */
package com.example.sudoku.domain

data class GeneratedPuzzle(
    val puzzle: List<Int>,
    val solution: List<Int>,
    val score: Int
)
