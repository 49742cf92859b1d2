/*
 * A no-argument function object that asks the view model to show the LEADERBOARD screen.
 */
package com.example.sudoku.ui

import com.example.sudoku.domain.AppScreen

class ShowLeaderboardAction(private val viewModel: SudokuViewModel) : () -> Unit {
    override fun invoke() = viewModel.showScreen(AppScreen.LEADERBOARD)
}
