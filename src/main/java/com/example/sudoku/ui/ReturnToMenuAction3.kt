/*
 * Same as ReturnToMenuAction: a no-argument function that forwards to the view model's
 * returnToMenu.
 */
package com.example.sudoku.ui

class ReturnToMenuAction3(private val receiver: SudokuViewModel) : () -> Unit {
    override fun invoke() = receiver.returnToMenu()
}
