/*
 * Captures one puzzle game as an immutable snapshot: the given, solved and current grids as flat
 * lists, per-cell notes, move history, and timing and hint counters. elapsedMs adds the banked
 * elapsedBeforeRunMs to the live run started at runningSinceEpochMs, which counts as zero when
 * null.
 */
package com.example.sudoku.domain

import java.util.UUID

data class SavedGame(
    val completionId: String = UUID.randomUUID().toString(),
    val difficulty: Difficulty,
    val puzzle: List<Int>,
    val solution: List<Int>,
    val board: List<Int>,
    val notes: Map<Int, Set<Int>> = emptyMap(),
    val history: List<MoveSnapshot> = emptyList(),
    val selectedCell: Int? = null,
    val elapsedBeforeRunMs: Long = 0L,
    val runningSinceEpochMs: Long? = System.currentTimeMillis(),
    val hintAvailableAtEpochMs: Long = 0L,
    val hintsUsed: Int = 0,
    val mistakes: Int = 0,
    val noteMode: Boolean = false,
    val completed: Boolean = false
) {
    /**
     * A cell is fixed when the puzzle has a nonzero given there, since zero marks a blank.
     */
    val fixedCells: Set<Int>
        get() = puzzle.indices.filterTo(linkedSetOf()) { index -> puzzle[index] != 0 }

    fun elapsedMs(now: Long = System.currentTimeMillis()): Long {
        // The clamp stops a start time later than now from subtracting time; e.g. 60000 banked
        // plus a run started 5000 ms ago gives 65000.
        val currentRun = runningSinceEpochMs?.let { (now - it).coerceAtLeast(0L) } ?: 0L
        return elapsedBeforeRunMs + currentRun
    }
}
