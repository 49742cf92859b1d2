/*
 * Adapts the view model's closeSettings into a no-argument function that callers can pass around.
 */
package com.example.sudoku.ui

class CloseSettingsAction(private val receiver: SudokuViewModel) : () -> Unit {
    override fun invoke() = receiver.closeSettings()
}
