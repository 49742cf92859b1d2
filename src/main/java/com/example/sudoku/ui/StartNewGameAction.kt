/*
 * A function that takes a Difficulty and passes it straight to the view model's startNewGame.
 */
package com.example.sudoku.ui

import com.example.sudoku.domain.Difficulty

class StartNewGameAction(private val receiver: SudokuViewModel) : (Difficulty) -> Unit {
    override fun invoke(difficulty: Difficulty) =
        receiver.startNewGame(difficulty)
}
