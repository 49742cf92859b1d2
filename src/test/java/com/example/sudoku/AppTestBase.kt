package com.example.sudoku

import android.app.Application
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.sudoku.data.GameRepository
import com.example.sudoku.data.sudokuDataStore
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.SavedGame
import com.example.sudoku.domain.Settings
import com.example.sudoku.domain.SudokuEngine
import com.example.sudoku.stubs.BackendStandIn
import com.example.sudoku.ui.SudokuViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as Android does, from MainActivity, against the backend stand-in (or against a
 * backend that is down), after emptying the one DataStore that the JVM keeps between tests.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()
    val context: Application get() = ApplicationProvider.getApplicationContext()
    val repository by lazy { GameRepository(context) }
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(backendUp: Boolean = true, prepare: suspend GameRepository.() -> Unit = {}) {
        System.setProperty("sudoku.backend.url", if (backendUp) backend.url else downBackend.url)
        runBlocking {
            context.sudokuDataStore.edit { it.clear() }
            repository.prepare()
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("Nieuw spel")
        // The start's guest sign-in has ended, so its message can't overwrite the one a test waits for.
        rule.waitUntil(15_000) { viewModel.state.value.run { !loading && !authenticating } }
    }

    val viewModel: SudokuViewModel
        get() {
            var found: SudokuViewModel? = null
            scenario.onActivity { found = ViewModelProvider(it)[SudokuViewModel::class.java] }
            return found!!
        }

    /** Starts the app with a stored game cut from [solution] and continues it from the menu. */
    fun openGame(blanks: Set<Int>, settings: Settings = Settings(), backendUp: Boolean = true) {
        launch(backendUp) {
            saveSettings(settings)
            saveGame(game(blanks))
        }
        rule.onNodeWithText("Verder spelen").performClick()
        rule.waitForIdle()
    }

    fun cell(index: Int) = rule.onNodeWithTag("cell_$index")
    fun press(number: Int) = rule.onNodeWithTag("number_$number").performClick()

    /**
     * Lets the app run until what it stores meets [condition]. Read while the app writes, the
     * DataStore can answer empty for a moment, so tests read the store only through this.
     */
    fun waitUntil(condition: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            rule.waitForIdle()
            if (runBlocking { condition() }) return
            check(System.currentTimeMillis() < end) { "Condition still not met after 15 s" }
            Thread.sleep(50)
        }
    }

    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
    }

    companion object {
        /** A full grid that every test game is cut from; puzzle and board leave [blanks] empty. */
        val solution = SudokuEngine.solve(List(81) { 0 })!!

        fun game(blanks: Set<Int>): SavedGame {
            val puzzle = solution.mapIndexed { index, value -> if (index in blanks) 0 else value }
            return SavedGame(difficulty = Difficulty.BEGINNER, puzzle = puzzle, solution = solution, board = puzzle)
        }

        val backend by lazy { BackendStandIn.start() }
        val downBackend by lazy { BackendStandIn.start().also { it.stop() } }
    }
}
