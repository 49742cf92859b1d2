/*
 * Round-trips each kind of stored data through GameRepository against the real DataStore under
 * Robolectric: a saved game, settings, statistics, the online session, the guest flag and the
 * installation id. Every test starts from a cleared store, so defaults and "nothing saved" can be
 * checked first.
 */
package com.example.sudoku.data

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.sudoku.domain.AuthProvider
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.GameStatistics
import com.example.sudoku.domain.MoveSnapshot
import com.example.sudoku.domain.OnlineSession
import com.example.sudoku.domain.PlayerProfile
import com.example.sudoku.domain.SavedGame
import com.example.sudoku.domain.Settings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameRepositoryTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val repository = GameRepository(context)

    @Before
    fun emptyStore() {
        // The DataStore is shared across tests in the process, so it is cleared before each test
        // so that earlier data cannot leak in.
        runBlocking { context.sudokuDataStore.edit { it.clear() } }
    }

    @Test
    fun aGameWithNotesHistoryAndAPausedClockSurvivesSaveAndLoad() = runBlocking<Unit> {
        assertNull(repository.loadGame())
        val board = List(81) { it % 9 }
        // Sixty undo snapshots are saved, but only the last 50 come back, so the repository trims
        // the history on save or on load.
        val history = List(60) { MoveSnapshot(board, mapOf(it % 81 to setOf(1, 2))) }
        val game = SavedGame(
            difficulty = Difficulty.EXPERT, puzzle = board, solution = board, board = board,
            notes = mapOf(0 to setOf(3, 9), 80 to setOf(1)), history = history, selectedCell = null,
            elapsedBeforeRunMs = 61_999, runningSinceEpochMs = null, hintAvailableAtEpochMs = 5,
            hintsUsed = 2, mistakes = 3, noteMode = true,
        )
        repository.saveGame(game)
        assertEquals(game.copy(history = history.takeLast(50)), repository.loadGame())
        // Saving null deletes the game rather than storing an empty one.
        repository.saveGame(null)
        assertNull(repository.loadGame())
    }

    @Test
    fun settingsStartAtTheirDefaultsAndRoundTrip() = runBlocking<Unit> {
        assertEquals(Settings(), repository.loadSettings())
        val changed = Settings(soundEnabled = false, darkTheme = true, automaticErrorCheck = false, automaticNotes = true)
        repository.saveSettings(changed)
        assertEquals(changed, repository.loadSettings())
    }

    @Test
    fun statisticsSessionGuestFlagAndInstallationIdRoundTrip() = runBlocking<Unit> {
        assertEquals(GameStatistics(), repository.loadStatistics())
        val statistics = GameStatistics(4, 2, 300, 1, mapOf(Difficulty.HARD to 120L))
        repository.saveStatistics(statistics)
        assertEquals(statistics, repository.loadStatistics())

        val session = OnlineSession("token", PlayerProfile("p1", "Anna", null, AuthProvider.GOOGLE_PLAY))
        repository.saveOnlineSession(session)
        assertEquals(session, repository.loadOnlineSession())
        repository.saveOnlineSession(null)
        assertNull(repository.loadOnlineSession())

        repository.saveGuestMode(true)
        assertEquals(true, repository.loadGuestMode())
        // The installation id is created once and then returned unchanged on later calls.
        assertEquals(repository.getOrCreateInstallationId(), repository.getOrCreateInstallationId())
    }
}
