/*
 * Adapts the view model's continueGame into a no-argument function that callers can pass around.
 */
package com.example.sudoku.ui

class ContinueGameAction(private val receiver: SudokuViewModel) : () -> Unit {
    override fun invoke() = receiver.continueGame()
}
