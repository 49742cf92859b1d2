/*
 * A no-argument function object that asks the view model to show the STATISTICS screen.
 */
package com.example.sudoku.ui

import com.example.sudoku.domain.AppScreen

class ShowStatisticsAction(private val viewModel: SudokuViewModel) : () -> Unit {
    override fun invoke() = viewModel.showScreen(AppScreen.STATISTICS)
}
