/*
 * Wins a one-blank game and follows the score to the backend and the leaderboard, both with the
 * backend running and with it down. The backend computes scores with the same ScoreCalculator, so
 * the leaderboard score can be compared with the app's own breakdown.
 */
package com.example.sudoku

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.sudoku.domain.Difficulty
import org.junit.Assert.assertEquals
import org.junit.Test

class OnlineJobsTest : AppTestBase() {
    private fun winTheGame(backendUp: Boolean = true) {
        // Only the centre cell 40 is blank, so entering its solution digit wins the game at once.
        openGame(blanks = setOf(40), backendUp = backendUp)
        cell(40).performClick()
        press(solution[40])
        rule.onNodeWithText("Opgelost!").assertExists()
        rule.onNodeWithText("Totaal").assertExists()
    }

    @Test
    fun aWinIsCountedOnceScoredAndSubmittedThenListedOnTheLeaderboard() {
        winTheGame()
        waitForText("Score online ingediend")
        waitUntil { repository.loadStatistics().run { gamesWon == 1 && Difficulty.BEGINNER in fastestTimes } }
        // The winning move is undone and replayed straight through the view model; gamesWon must
        // stay 1, so a repeated win is not counted twice.
        viewModel.run { undo(); togglePause(); selectCell(40); enterNumber(solution[40]) }
        assertEquals(1, viewModel.state.value.statistics.gamesWon)

        rule.onNodeWithText("Menu").performClick()
        rule.onNodeWithText("Leaderboard").performClick()
        waitForText("(jij)", substring = true)
        val total = viewModel.state.value.lastScoreBreakdown!!.total
        // The player's own leaderboard row must carry exactly the total that the app showed for
        // this win.
        assertEquals(total, viewModel.state.value.leaderboardEntries.single { it.playerId == viewModel.state.value.onlineSession!!.player.playerId }.score)

        rule.onNodeWithText("Expert").performClick()
        // The Expert board has no scores yet; the wait has a longer timeout because loading goes
        // through the network.
        rule.waitUntil(15_000) { viewModel.state.value.run { !leaderboardLoading && leaderboardEntries.isEmpty() } }
        rule.onNodeWithText("(jij)", substring = true).assertDoesNotExist()
        rule.onNodeWithText("Beginner").performClick()
        waitForText("(jij)", substring = true)
    }

    @Test
    fun withTheBackendDownTheLeaderboardAndAWinSaySo() {
        launch(backendUp = false)
        rule.onNodeWithText("Leaderboard").performClick()
        waitForText("Leaderboard niet beschikbaar: ", substring = true)
        // The activity is closed first because winTheGame launches a fresh one with the backend
        // down.
        scenario.close()

        winTheGame(backendUp = false)
        waitForText("Score wordt ingediend zodra de backend bereikbaar is")
    }
}
