/*
 * A function that takes a Settings value and passes it straight to the view model's
 * updateSettings.
 */
package com.example.sudoku.ui

import com.example.sudoku.domain.Settings

class UpdateSettingsAction(private val receiver: SudokuViewModel) : (Settings) -> Unit {
    override fun invoke(settings: Settings) =
        receiver.updateSettings(settings)
}
