package com.example.sudoku.ui

import com.example.sudoku.domain.Difficulty

/**
 * Callback that forwards the chosen Difficulty to receiver.startNewGame on each call.
 */
class StartNewGameAction(private val receiver: SudokuViewModel) : (Difficulty) -> Unit {
    override fun invoke(p1: com.example.sudoku.domain.Difficulty) =
        receiver.startNewGame(p1)
}
