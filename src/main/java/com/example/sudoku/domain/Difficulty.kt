/*
 * Gives each difficulty a label, a color stored as a Long, and a clue target falling from 48 down
 * to 27.
 */
package com.example.sudoku.domain

enum class Difficulty(val label: String, val targetClues: Int, val color: Long) {
    BEGINNER("Beginner", 48, 0xFF58A66A),
    EASY("Easy", 42, 0xFF45A5E5),
    MEDIUM("Medium", 36, 0xFFF2A93B),
    HARD("Hard", 31, 0xFFEE735D),
    EXPERT("Expert", 27, 0xFF7E66D8)
}
