/*
 * Turns a finished game's difficulty, time, hints and mistakes into a score breakdown. Each
 * difficulty has its own base, target time and penalty multiplier. The total is the base plus a
 * speed bonus, minus the hint and mistake penalties, floored at zero.
 */
package com.example.sudoku.domain

import kotlin.math.round

object ScoreCalculator {
    private data class Rule(
        val base: Int,
        val targetSeconds: Int,
        val penaltyFactor: Double
    )

    private val rules = mapOf(
        Difficulty.BEGINNER to Rule(base = 1_000, targetSeconds = 900, penaltyFactor = 1.0),
        Difficulty.EASY to Rule(base = 1_600, targetSeconds = 1_200, penaltyFactor = 1.25),
        Difficulty.MEDIUM to Rule(base = 2_400, targetSeconds = 1_800, penaltyFactor = 1.5),
        Difficulty.HARD to Rule(base = 3_600, targetSeconds = 2_700, penaltyFactor = 2.0),
        Difficulty.EXPERT to Rule(base = 5_200, targetSeconds = 3_600, penaltyFactor = 2.5)
    )

    fun calculate(
        difficulty: Difficulty,
        timeSeconds: Int,
        hintsUsed: Int,
        mistakes: Int
    ): ScoreBreakdown {
        val rule = requireNotNull(rules[difficulty])
        /**
         * The bonus falls linearly to zero at the target time; e.g. MEDIUM finished in 900 s earns
         * (900/1800)*2400 = 1200.
         */
        val speedBonus = round(((rule.targetSeconds - timeSeconds).coerceAtLeast(0).toDouble() / rule.targetSeconds) * rule.base).toInt()
        /**
         * Each hint costs 250, scaled by the factor; e.g. two hints on HARD cost 2*250*2.0 = 1000.
         */
        val hintPenalty = round(hintsUsed * 250 * rule.penaltyFactor).toInt()
        val mistakePenalty = round(mistakes * 100 * rule.penaltyFactor).toInt()
        val total = (rule.base + speedBonus - hintPenalty - mistakePenalty).coerceAtLeast(0)
        return ScoreBreakdown(rule.base, speedBonus, hintPenalty, mistakePenalty, total)
    }
}
