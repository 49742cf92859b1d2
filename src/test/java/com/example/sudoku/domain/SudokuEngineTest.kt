/*
 * Checks SudokuEngine's generator, conflict finder, candidate lister and solver against one full
 * grid solved from an empty board.
 */
package com.example.sudoku.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.random.Random

class SudokuEngineTest {
    private val solved = SudokuEngine.solve(List(81) { 0 })!!

    @Test
    fun generatedPuzzlesHaveOneSolutionTheStoredOneAndStopAtTheirTarget() {
        for (difficulty in listOf(Difficulty.BEGINNER, Difficulty.HARD)) {
            // A fixed seed makes the generated puzzles the same on every run.
            val generated = SudokuEngine.generate(difficulty, Random(7))
            assertEquals(1, SudokuEngine.countSolutions(generated.puzzle))
            assertEquals(generated.solution, SudokuEngine.solve(generated.puzzle))
            // Every clue must equal the solution digit in that cell.
            assertTrue(generated.puzzle.indices.all { generated.puzzle[it] in listOf(0, generated.solution[it]) })
            val clues = generated.puzzle.count { it != 0 }
            assertTrue("$difficulty has $clues clues", clues >= difficulty.targetClues)
            // Beginner must stop exactly at its target clue count, while Hard is only required to
            // reach it.
            if (difficulty == Difficulty.BEGINNER) assertEquals(difficulty.targetClues, clues)
        }
    }

    @Test
    fun conflictingCellsFindsDuplicatesInRowsColumnsAndBoxesButNotBlanks() {
        assertEquals(emptySet<Int>(), SudokuEngine.conflictingCells(solved))
        val board = MutableList(81) { 0 }
        board[0] = 5; board[8] = 5      // row 0
        board[10] = 7; board[73] = 7    // column 1
        // Cells 30 (row 3, column 3) and 50 (row 5, column 5) lie in the middle box but share no
        // row or column.
        board[30] = 3; board[50] = 3    // middle box, other row and column
        assertEquals(setOf(0, 8, 10, 73, 30, 50), SudokuEngine.conflictingCells(board))
    }

    @Test
    fun validCandidatesAreTheDigitsThatBreakNoRule() {
        val board = solved.toMutableList().apply { this[0] = 0; this[1] = 0 }
        assertEquals(setOf(solved[0]), SudokuEngine.validCandidates(board, 0))
        // A filled cell has no candidates, and an index past 80 gives an empty set rather than an
        // error.
        assertEquals(emptySet<Int>(), SudokuEngine.validCandidates(board, 2))
        assertEquals(emptySet<Int>(), SudokuEngine.validCandidates(board, 81))
        assertEquals((1..9).toSet(), SudokuEngine.validCandidates(List(81) { 0 }, 40))
    }

    @Test
    fun solveFillsAPuzzleAndRefusesStuckOrShortBoards() {
        // Every third cell is blanked, and the unique solution brings back the full grid.
        val puzzle = solved.mapIndexed { index, value -> if (index % 3 == 0) 0 else value }
        assertEquals(solved, SudokuEngine.solve(puzzle))
        // Row 0 holds 1 to 8, column 0 holds a 9: cell 0 has no digit left.
        val stuck = MutableList(81) { 0 }.apply { (1..8).forEach { this[it] = it }; this[9] = 9 }
        assertNull(SudokuEngine.solve(stuck))
        // A board with fewer than 81 cells gives null.
        assertNull(SudokuEngine.solve(puzzle.take(80)))
    }
}
