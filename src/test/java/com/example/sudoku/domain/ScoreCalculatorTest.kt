/*
 * Pins ScoreCalculator's numbers: base per level, a speed bonus that falls to zero by the target
 * time, per-hint and per-mistake costs that grow with the level, and a total clamped at zero. For
 * HARD, 3 600 − 2 × 500 − 3 × 200 = 2 000.
 */
package com.example.sudoku.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class ScoreCalculatorTest {
    @Test
    fun speedBonusShrinksToZeroAtTheTargetTime() {
        assertEquals(ScoreBreakdown(2_400, 1_200, 0, 0, 3_600), ScoreCalculator.calculate(Difficulty.MEDIUM, 900, 0, 0))
        assertEquals(0, ScoreCalculator.calculate(Difficulty.MEDIUM, 5_000, 0, 0).speedBonus)
    }

    @Test
    fun hintsAndMistakesCostMoreOnHarderLevels() {
        assertEquals(ScoreBreakdown(3_600, 0, 1_000, 600, 2_000), ScoreCalculator.calculate(Difficulty.HARD, 2_700, 2, 3))
        assertEquals(ScoreBreakdown(1_000, 0, 500, 300, 200), ScoreCalculator.calculate(Difficulty.BEGINNER, 900, 2, 3))
    }

    @Test
    fun theTotalNeverDropsBelowZero() {
        assertEquals(0, ScoreCalculator.calculate(Difficulty.BEGINNER, 2_000, 10, 10).total)
    }
}
