/*
 * Adapts the view model's returnToMenu into a no-argument function that callers can pass around.
 */
package com.example.sudoku.ui

class ReturnToMenuAction(private val receiver: SudokuViewModel) : () -> Unit {
    override fun invoke() = receiver.returnToMenu()
}
