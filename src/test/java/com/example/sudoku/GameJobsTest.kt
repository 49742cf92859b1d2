/*
 * Drives the whole app through Compose test nodes under Robolectric to check the game screen end
 * to end: starting a puzzle, entering and erasing digits, notes, hints and pausing. Each test
 * first sets up a game through the base class helpers. It then clicks nodes found by their Dutch
 * labels. Finally it checks both what the cells show and the view model's game state or the data
 * saved in the repository.
 */
package com.example.sudoku

import android.os.Looper
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.Settings
import com.example.sudoku.domain.SudokuEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

class GameJobsTest : AppTestBase() {
    /**
     * The match is on a substring, so it passes whether the digit is the cell's value or one of
     * its notes.
     */
    private fun shows(index: Int, text: String) = cell(index).assert(hasText(text, substring = true))
    /**
     * Requires the cell to have no Text property at all, so a cell holding notes does not count as
     * empty.
     */
    private fun isEmpty(index: Int) = cell(index).assert(SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun newGameShowsAFreshPuzzleWithAutomaticNotesAndCountsAsPlayed() {
        // Automatic notes are saved before launch, so the new game starts with its candidate notes
        // already filled in.
        launch { saveSettings(Settings(automaticNotes = true)) }
        rule.onNodeWithText("Nieuw spel").performClick()
        // The difficulty list shows the approximate clue count; Beginner's 48 is checked against
        // the real puzzle further down.
        rule.onNodeWithText("Ongeveer 48 startcijfers").assertExists()
        // NATIVE graphics mode is needed here so that captureToImage gives real pixels; the whole
        // Beginner row is scanned for the level's exact colour.
        val row = rule.onNodeWithText("Beginner").captureToImage().asAndroidBitmap()
        assertTrue((0 until row.width).any { x -> (0 until row.height).any { row.getPixel(x, it) == Difficulty.BEGINNER.color.toInt() } })
        rule.onNodeWithText("Beginner").performClick()
        // Both writes follow the click asynchronously, so the test waits until the game is saved
        // and counted as played.
        waitUntil { repository.loadStatistics().gamesPlayed == 1 && repository.loadGame() != null }
        val game = viewModel.state.value.game!!
        assertTrue(game.puzzle.count { it != 0 } >= 48)
        assertEquals(1, SudokuEngine.countSolutions(game.puzzle))
        val empty = game.board.indices.filter { game.board[it] == 0 }
        // The maps are compared whole, so every empty cell's notes must equal its valid candidates
        // and no filled cell may carry notes.
        assertEquals(empty.associateWith { SudokuEngine.validCandidates(game.board, it) }, game.notes)
        cell(empty.first()).assertExists()
    }

    @Test
    fun digitsGoOnEmptyCellsOnlyAndWrongOnesAreMarkedCountedErasedAndUndone() {
        // Only cells 0 and 1 are blank, so cell 2 is a given holding its solution digit.
        openGame(blanks = setOf(0, 1))
        // This maps 1..8 to the next digit and 9 to 1, so the result never equals solution[0]; for
        // example, 9 gives 1.
        val wrong = solution[0] % 9 + 1
        cell(2).performClick()
        press(wrong)
        // A digit pressed on a given cell leaves it unchanged.
        shows(2, solution[2].toString())

        cell(0).performClick()
        press(wrong)
        shows(0, wrong.toString())
        // A wrong digit stays on the board, is marked through its state description and is counted
        // as a mistake.
        cell(0).assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "fout"))
        rule.onNodeWithText("Fouten: 1").assertExists()

        rule.onNodeWithText("Wissen").performClick()
        isEmpty(0)
        // Undo brings back the erased wrong digit, so erasing counts as an undoable step.
        rule.onNodeWithText("Ongedaan").performClick()
        shows(0, wrong.toString())
    }

    @Test
    fun noteModeFillsCandidatesTogglesNotesAndAPlacedDigitClearsPeers() {
        // Cells 0 to 2 share row 0. Column 1 is full except for solution[1], so the automatic
        // notes give cell 1 that digit alone.
        openGame(blanks = setOf(0, 1, 2), settings = Settings(automaticNotes = true))
        rule.onNodeWithText("Notities: uit").performClick()
        rule.onNodeWithText("Notities: aan").assertExists()
        shows(1, solution[1].toString())
        cell(1).performClick()
        press(solution[0])
        shows(1, solution[0].toString())
        // In note mode the same digit toggles: the second press removes the note and the third
        // puts it back, so that the placement below has a note to clear.
        press(solution[0])
        cell(1).assert(hasText(solution[0].toString(), substring = true).not())
        press(solution[0])

        rule.onNodeWithText("Notities: aan").performClick()
        cell(0).performClick()
        press(solution[0])
        shows(0, solution[0].toString())
        // Placing solution[0] in cell 0 removes that digit from the notes of its peer, cell 1, and
        // leaves that cell's other note in place.
        cell(1).assert(hasText(solution[0].toString(), substring = true).not())
        shows(1, solution[1].toString())
    }

    @Test
    fun hintFillsTheSelectedEmptyCellThenCountsDownItsCooldown() {
        // Two blanks let the test show that a hint fills only the selected cell 5 and leaves cell
        // 0 empty.
        openGame(blanks = setOf(0, 5))
        cell(5).performClick()
        rule.onNodeWithText("Hint").performScrollTo().performClick()
        shows(5, solution[5].toString())
        isEmpty(0)
        // A hint disables the button and starts a 30 second countdown in its label.
        rule.onNodeWithText("Hint (30s)").assertIsNotEnabled()
        // The sleep moves the real clock and idling the main looper runs the pending UI ticks;
        // after about a second the label reads "Hint (2…".
        Thread.sleep(1_100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.onNodeWithText("Hint (2", substring = true).assertExists()
        assertEquals(1, viewModel.state.value.game!!.hintsUsed)
    }

    @Test
    fun pauseBlocksInputAndTheClockStopsOnTheMenuAndInTheBackground() {
        openGame(blanks = setOf(0))
        cell(0).performClick()
        rule.onNodeWithText("Pauze").performScrollTo().performClick()
        rule.onNodeWithText("Gepauzeerd").assertExists()
        // While the game is paused, the digit press is ignored, so cell 0 is still empty after
        // resuming.
        press(solution[0])
        rule.onNodeWithText("Hervatten").performScrollTo().performClick()
        isEmpty(0)

        // Moving the activity to CREATED stands for going to the background; the clock is banked
        // and runningSinceEpochMs is cleared.
        scenario.moveToState(Lifecycle.State.CREATED)
        val banked = viewModel.state.value.game!!
        assertNull(banked.runningSinceEpochMs)
        Thread.sleep(3_000)
        scenario.moveToState(Lifecycle.State.RESUMED)
        val game = viewModel.state.value.game!!
        assertNotNull(game.runningSinceEpochMs)
        // Three seconds spent in the background add less than two seconds, so time off screen is
        // not counted.
        assertTrue(game.elapsedMs() - banked.elapsedMs() < 2_000)

        // Leaving for the menu also stops the clock, and "Verder spelen" restarts it.
        rule.onNodeWithText("Terug").performClick()
        assertNull(viewModel.state.value.game!!.runningSinceEpochMs)
        rule.onNodeWithText("Verder spelen").performClick()
        assertNotNull(viewModel.state.value.game!!.runningSinceEpochMs)
    }
}
