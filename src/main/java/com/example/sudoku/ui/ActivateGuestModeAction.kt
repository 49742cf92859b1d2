/*
 * Wraps the view model's activateGuestMode call as a no-argument function object.
 */
package com.example.sudoku.ui

class ActivateGuestModeAction(private val receiver: SudokuViewModel) : () -> Unit {
    override fun invoke() = receiver.activateGuestMode()
}
