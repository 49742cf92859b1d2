/*
 * Holds the game's whole UI state as one immutable value in a StateFlow and replaces it with
 * copies on every action, saving game, settings and statistics through the repository in launched
 * coroutines. Play time is kept as accumulated milliseconds plus an optional running-since
 * timestamp. Pausing, returning to the menu and backgrounding fold the running span into the total
 * and clear the timestamp, and while it is null the input methods reject moves. Board changes go
 * through applyMove, which records an undo snapshot, detects a solved board, updates statistics
 * and submits the score. Sign-in falls back to a guest session keyed by an installation id, and
 * login, leaderboard and score results all write the same message field.
 */
package com.example.sudoku.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.sudoku.data.GameRepository
import com.example.sudoku.data.LeaderboardApi
import com.example.sudoku.domain.AppScreen
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.LeaderboardFilters
import com.example.sudoku.domain.MoveSnapshot
import com.example.sudoku.domain.SavedGame
import com.example.sudoku.domain.ScoreCalculator
import com.example.sudoku.domain.Settings
import com.example.sudoku.domain.SudokuEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SudokuViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = GameRepository(application)
    private val leaderboardApi = LeaderboardApi()
    private val _state = MutableStateFlow(SudokuUiState())
    /**
     * Screen that was showing when openSettings ran, so closeSettings can go back to it; it starts
     * as MENU.
     */
    private var settingsReturnScreen = AppScreen.MENU
    /**
     * Set by onAppBackgrounded only when a running game was on screen, then read and cleared by
     * onAppForegrounded, so a game the player paused stays paused after the app comes back.
     */
    private var resumeAfterBackground = false
    val state: StateFlow<SudokuUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            val settings = repository.loadSettings()
            val statistics = repository.loadStatistics()
            // A saved game that was already completed is dropped here, so state.game stays null
            // after startup.
            val savedGame = repository.loadGame()?.takeIf { !it.completed }
            val onlineSession = repository.loadOnlineSession()
            val isGuest = repository.loadGuestMode()
            _state.update {
                it.copy(
                    settings = settings,
                    statistics = statistics,
                    game = savedGame,
                    loading = false,
                    onlineSession = onlineSession,
                    guestMode = isGuest,
                )
            }
            // A session is requested when none is stored, and also when guest mode is on, so a
            // stored guest session is renewed at every start.
            if (onlineSession == null || isGuest) ensureGuestSession()
        }
        viewModelScope.launch {
            // This loop only ends when viewModelScope is cancelled as the view model is cleared;
            // the delay is where cancellation takes effect.
            while (true) {
                _state.update { it.copy(nowEpochMs = System.currentTimeMillis()) }
                delay(500)
            }
        }
    }

    fun startNewGame(difficulty: Difficulty) {
        // The generating flag is set synchronously before the coroutine launches, so a second tap
        // arriving before generation finishes returns at once.
        if (_state.value.generating) return
        _state.update { it.copy(generating = true) }
        viewModelScope.launch { startNewGameCoroutine(difficulty) }
    }

    private suspend fun startNewGameCoroutine(difficulty: Difficulty) {
        // Generation runs on the Default dispatcher so the main thread is not blocked while the
        // puzzle is built.
        val generated = withContext(Dispatchers.Default) {
            SudokuEngine.generate(difficulty)
        }
        val now = System.currentTimeMillis()
        // The board starts as the puzzle itself, and the clock starts immediately because
        // runningSinceEpochMs is set to now.
        var game = SavedGame(
            difficulty = difficulty,
            puzzle = generated.puzzle,
            solution = generated.solution,
            board = generated.puzzle,
            runningSinceEpochMs = now,
            hintsUsed = 0
        )
        if (_state.value.settings.automaticNotes) {
            game = game.copy(notes = game.board.candidatesForAll())
        }
        // gamesPlayed counts games started, so it goes up here whether or not the game is later
        // won.
        val stats = _state.value.statistics.copy(gamesPlayed = _state.value.statistics.gamesPlayed + 1)
        _state.update { it.copy(screen = AppScreen.GAME, game = game, generating = false, statistics = stats, nowEpochMs = now) }
        repository.saveGame(game)
        repository.saveStatistics(stats)
    }

    fun continueGame() {
        val game = _state.value.game ?: return
        // A paused game gets a fresh start time; a game left running keeps its old timestamp, so
        // the span since then keeps counting.
        val resumed = if (game.runningSinceEpochMs == null) {
            game.copy(runningSinceEpochMs = System.currentTimeMillis())
        } else {
            game
        }
        updateGame(resumed)
        _state.update { it.copy(screen = AppScreen.GAME) }
    }

    fun showScreen(screen: AppScreen) {
        _state.update { it.copy(screen = screen) }
        // The leaderboard is fetched again every time its screen is shown.
        if (screen == AppScreen.LEADERBOARD) refreshLeaderboard()
    }

    fun openSettings() {
        settingsReturnScreen = _state.value.screen
        _state.update { it.copy(screen = AppScreen.SETTINGS) }
    }

    fun closeSettings() {
        _state.update { it.copy(screen = settingsReturnScreen) }
    }

    fun returnToMenu() {
        val game = _state.value.game
        // Only a running game is paused here. The span is clamped at zero so a clock moving
        // backwards never removes time: 60,000 ms already counted, started at t, now t+15,000
        // gives 75,000 ms.
        if (game?.runningSinceEpochMs != null) {
            val now = System.currentTimeMillis()
            updateGame(
                game.copy(
                    elapsedBeforeRunMs = game.elapsedBeforeRunMs + (now - game.runningSinceEpochMs).coerceAtLeast(0),
                    runningSinceEpochMs = null,
                ),
            )
        }
        // Cleared so that a later foreground event does not restart the clock while the menu is
        // showing.
        resumeAfterBackground = false
        _state.update { it.copy(screen = AppScreen.MENU) }
    }

    fun onAppBackgrounded() {
        val game = _state.value.game
        // The flag is true only for a game that was running on the game screen; it decides whether
        // onAppForegrounded restarts the clock.
        resumeAfterBackground = _state.value.screen == AppScreen.GAME && game?.runningSinceEpochMs != null
        if (resumeAfterBackground && game != null) {
            val now = System.currentTimeMillis()
            updateGame(
                game.copy(
                    elapsedBeforeRunMs = game.elapsedBeforeRunMs + (now - game.runningSinceEpochMs!!).coerceAtLeast(0),
                    runningSinceEpochMs = null,
                ),
            )
        }
    }

    fun onAppForegrounded() {
        val game = _state.value.game
        // The screen and completion checks stop the clock from restarting if the player left the
        // game or finished it in the meantime.
        if (resumeAfterBackground && _state.value.screen == AppScreen.GAME && game != null && !game.completed) {
            updateGame(game.copy(runningSinceEpochMs = System.currentTimeMillis()))
        }
        resumeAfterBackground = false
    }

    fun selectCell(index: Int) {
        val game = _state.value.game ?: return
        updateGame(game.copy(selectedCell = index))
    }

    fun enterNumber(number: Int) {
        val game = _state.value.game ?: return
        val index = game.selectedCell ?: return
        // Input is ignored for given cells, while the game is paused and after it is completed.
        if (index in game.fixedCells || game.runningSinceEpochMs == null || game.completed) return
        if (game.noteMode) {
            toggleNote(index, number)
            return
        }
        // A wrong number is still written to the board; the only penalty is the mistakes count,
        // found by comparing with the solution.
        val nextBoard = game.board.toMutableList().apply { this[index] = number }
        // The entered number is removed from the notes of every cell sharing its row, column or
        // block, and the cell's own notes are cleared.
        val nextNotes = game.notes
            .removePeerNotes(index, number)
            .toMutableMap()
            .apply { remove(index) }
        val nextGame = if (number == game.solution[index]) {
            game
        } else {
            game.copy(mistakes = game.mistakes + 1)
        }
        applyMove(nextGame, nextBoard, nextNotes)
    }

    fun erase() {
        val game = _state.value.game ?: return
        val index = game.selectedCell ?: return
        // Erasing goes through applyMove, so it is recorded in the history and can be undone like
        // any other move.
        if (index in game.fixedCells || game.runningSinceEpochMs == null) return
        val nextBoard = game.board.toMutableList().apply { this[index] = 0 }
        val nextNotes = game.notes.toMutableMap().apply { remove(index) }
        applyMove(game, nextBoard, nextNotes)
    }

    fun undo() {
        // A finished game is not undone, so its win is counted and submitted only once.
        val game = _state.value.game?.takeIf { !it.completed } ?: return
        // Snapshots hold only board and notes, so undo does not roll back mistakes, hints used or
        // the selected cell.
        val previous = game.history.lastOrNull() ?: return
        updateGame(
            game.copy(
                board = previous.board,
                notes = previous.notes,
                history = game.history.dropLast(1),
            ),
        )
    }

    fun toggleNoteMode() {
        val game = _state.value.game ?: return
        val enabling = !game.noteMode
        // Turning note mode on with automatic notes replaces all existing notes with freshly
        // computed candidates; turning it off leaves the notes as they are.
        val notes = if (enabling && _state.value.settings.automaticNotes) {
            game.board.candidatesForAll()
        } else {
            game.notes
        }
        updateGame(game.copy(noteMode = enabling, notes = notes))
    }

    fun useHint() {
        val uiState = _state.value
        val game = uiState.game ?: return
        // hintAvailableAtEpochMs is set 30 seconds ahead below, which is what the
        // remaining-seconds check in the UI state waits on; a paused game gets no hint.
        if (uiState.hintSecondsRemaining > 0 || game.runningSinceEpochMs == null) return
        // The selected cell is used if it is empty, otherwise the first empty cell in row-major
        // order: with cell 10 selected and filled, and cell 3 the first zero, cell 3 is filled.
        // When no cell is empty the index is -1 and nothing happens.
        val target = game.selectedCell?.takeIf { game.board[it] == 0 }
            ?: game.board.indexOfFirst { it == 0 }
        if (target < 0) return

        val nextBoard = game.board.toMutableList().apply { this[target] = game.solution[target] }
        val nextNotes = game.notes.removePeerNotes(target, game.solution[target]).toMutableMap().apply { remove(target) }
        val hintedGame = game.copy(
            selectedCell = target,
            hintsUsed = game.hintsUsed + 1,
            hintAvailableAtEpochMs = System.currentTimeMillis() + 30_000,
        )
        // A hint is applied as a normal move, so it can be undone, but hintsUsed stays increased.
        applyMove(hintedGame, nextBoard, nextNotes)
    }

    fun togglePause() {
        val game = _state.value.game ?: return
        val now = System.currentTimeMillis()
        updateGame(
            if (game.runningSinceEpochMs == null) {
                game.copy(runningSinceEpochMs = now)
            } else {
                game.copy(
                    elapsedBeforeRunMs = game.elapsedBeforeRunMs + (now - game.runningSinceEpochMs).coerceAtLeast(0),
                    runningSinceEpochMs = null,
                )
            },
        )
    }

    fun updateSettings(settings: Settings) {
        _state.update { it.copy(settings = settings) }
        // The state changes at once, while saving to the repository happens asynchronously.
        viewModelScope.launch { repository.saveSettings(settings) }
    }

    fun authenticationStarted() {
        _state.update { it.copy(authenticating = true, onlineMessage = null) }
    }

    fun authenticateWithGooglePlay(serverAuthCode: String) {
        viewModelScope.launch {
            _state.update { it.copy(authenticating = true, onlineMessage = null) }
            runCatching { leaderboardApi.authenticateGooglePlay(serverAuthCode) }
                .onSuccess { session ->
                    repository.saveOnlineSession(session)
                    // A successful Google login turns guest mode off both in storage and in the
                    // state below.
                    repository.saveGuestMode(false)
                    // The refresh clears onlineMessage as it starts, so it goes first and the
                    // message below stays.
                    refreshLeaderboard()
                    _state.update {
                        it.copy(
                            onlineSession = session,
                            guestMode = false,
                            authenticating = false,
                            onlineMessage = "Verbonden met Google Play Games",
                        )
                    }
                }
                .onFailure { error ->
                    // Bij een mislukte Google-login wordt teruggevallen op een gastsessie.
                    ensureGuestSession("Google Play-login mislukt: ${error.message}")
                }
        }
    }

    fun activateGuestMode() {
        viewModelScope.launch {
            // The guest flag is saved before the session is requested; the message is shown both
            // while the request runs and after it succeeds.
            repository.saveGuestMode(true)
            _state.update { it.copy(guestMode = true) }
            ensureGuestSession("Je speelt nu als gast")
        }
    }

    fun ensureGuestSession(message: String? = null) {
        viewModelScope.launch {
            _state.update { it.copy(authenticating = true, onlineMessage = message) }
            runCatching {
                val installationId = repository.getOrCreateInstallationId()
                leaderboardApi.authenticateGuest(installationId)
            }.onSuccess { session ->
                repository.saveOnlineSession(session)
                _state.update {
                    it.copy(onlineSession = session, authenticating = false, onlineMessage = message)
                }
            }.onFailure { error ->
                _state.update {
                    it.copy(
                        authenticating = false,
                        onlineMessage = message ?: "Offline: ${error.message}",
                    )
                }
            }
        }
    }

    fun setLeaderboardFilters(filters: LeaderboardFilters) {
        _state.update { it.copy(leaderboardFilters = filters) }
        refreshLeaderboard()
    }

    fun refreshLeaderboard() {
        // The filters are read before the coroutine starts, so the request uses the filters that
        // were current when the call was made.
        val filters = _state.value.leaderboardFilters
        viewModelScope.launch {
            // onlineMessage is shared with login and score messages, and this clears
            // whatever was there.
            _state.update { it.copy(leaderboardLoading = true, onlineMessage = null) }
            runCatching { leaderboardApi.getLeaderboard(filters) }
                .onSuccess { entries ->
                    _state.update { it.copy(leaderboardEntries = entries, leaderboardLoading = false) }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            leaderboardLoading = false,
                            onlineMessage = "Leaderboard niet beschikbaar: ${error.message}",
                        )
                    }
                }
        }
    }

    private fun toggleNote(index: Int, number: Int) {
        val game = _state.value.game ?: return
        // add returns false when the number is already present, so the same call either adds or
        // removes it.
        val cellNotes = game.notes[index].orEmpty().toMutableSet().apply {
            if (!add(number)) remove(number)
        }
        val nextNotes = game.notes.toMutableMap().apply {
            // An emptied set is removed, so the notes map only keeps cells that still have notes.
            if (cellNotes.isEmpty()) remove(index) else put(index, cellNotes)
        }
        // Bij het bewerken van een notitie wordt de ingevulde waarde van de cel gewist.
        val nextBoard = game.board.toMutableList().apply { this[index] = 0 }
        applyMove(game, nextBoard, nextNotes)
    }

    private fun applyMove(
        oldGame: SavedGame,
        nextBoard: List<Int>,
        nextNotes: Map<Int, Set<Int>>,
    ) {
        // The snapshot holds the board and notes from before the move; takeLast keeps only the
        // newest 50 and drops the oldest.
        val snapshot = MoveSnapshot(oldGame.board, oldGame.notes)
        val history = (oldGame.history + snapshot).takeLast(50)
        var nextGame = oldGame.copy(board = nextBoard, notes = nextNotes, history = history)
        val now = System.currentTimeMillis()

        // A win is detected by comparing the whole board with the solution; the completed check
        // makes sure a game is counted and submitted only once.
        if (nextBoard == oldGame.solution && !oldGame.completed) {
            val elapsedMs = oldGame.elapsedMs(now)
            nextGame = nextGame.copy(
                completed = true,
                elapsedBeforeRunMs = elapsedMs,
                runningSinceEpochMs = null,
            )
            // Integer division truncates, so 83,999 ms counts as 83 seconds.
            val seconds = elapsedMs / 1_000
            val previousStats = _state.value.statistics
            val updatedStats = previousStats.copy(
                gamesWon = previousStats.gamesWon + 1,
                totalWinningTimeSeconds = previousStats.totalWinningTimeSeconds + seconds,
                totalHints = previousStats.totalHints + nextGame.hintsUsed,
                fastestTimes = previousStats.fastestTimes + (oldGame.difficulty to listOfNotNull(
                    previousStats.fastestTimes[oldGame.difficulty],
                    seconds,
                ).min()),
            )
            _state.update { it.copy(statistics = updatedStats) }
            viewModelScope.launch { repository.saveStatistics(updatedStats) }
            // The score calculated here is shown right away; if the online submission succeeds,
            // the server's breakdown replaces it.
            val preview = ScoreCalculator.calculate(oldGame.difficulty, seconds.toInt(), nextGame.hintsUsed, nextGame.mistakes)
            _state.update { it.copy(lastScoreBreakdown = preview) }
            submitCompletedGame(nextGame)
        }
        // The completed game is saved too, so a restart drops it in init.
        updateGame(nextGame)
    }

    private fun submitCompletedGame(game: SavedGame) {
        viewModelScope.launch {
            // Zonder sessie wordt vlak voor de online indiening alsnog een gastsessie opgebouwd.
            val session = _state.value.onlineSession ?: runCatching {
                leaderboardApi.authenticateGuest(repository.getOrCreateInstallationId())
            }.getOrNull()?.also { repository.saveOnlineSession(it) }

            if (session == null) {
                // Without a session the submission is skipped and only this message is set.
                _state.update { it.copy(onlineMessage = "Score wordt ingediend zodra de backend bereikbaar is") }
                return@launch
            }

            runCatching { leaderboardApi.submitScore(game, session.token) }
                .onSuccess { score ->
                    _state.update {
                        it.copy(
                            lastScoreBreakdown = score,
                            onlineMessage = "Score online ingediend",
                        )
                    }
                }
                .onFailure { error ->
                    _state.update { it.copy(onlineMessage = "Score niet ingediend: ${error.message}") }
                }
        }
    }

    /**
     * Every game change goes through here: the state gets the new game and a fresh time, and the
     * game is saved in the background.
     */
    private fun updateGame(game: SavedGame) {
        _state.update { it.copy(game = game, nowEpochMs = System.currentTimeMillis()) }
        viewModelScope.launch { repository.saveGame(game) }
    }

    /**
     * Candidates are computed only for empty cells, and a cell with no valid candidate gets no
     * entry.
     */
    private fun List<Int>.candidatesForAll(): Map<Int, Set<Int>> = buildMap {
        indices.filter { this@candidatesForAll[it] == 0 }.forEach { index ->
            val candidates = SudokuEngine.validCandidates(this@candidatesForAll, index)
            if (candidates.isNotEmpty()) put(index, candidates)
        }
    }

    /**
     * Peers are the cells sharing the row, column or 3×3 block. For index 40, row = 4, column = 4
     * and block = 4/3*3 + 4/3 = 4. Only cells that already have notes are checked, the cell itself
     * among them, and any set left empty is removed.
     */
    private fun Map<Int, Set<Int>>.removePeerNotes(index: Int, number: Int): Map<Int, Set<Int>> {
        val row = index / 9
        val column = index % 9
        val block = (row / 3 * 3) + column / 3
        return keys
            .filter { other ->
                val otherRow = other / 9
                val otherColumn = other % 9
                otherRow == row || otherColumn == column || (otherRow / 3 * 3) + otherColumn / 3 == block
            }
            .fold(toMutableMap()) { map, peer ->
                val remaining = map[peer].orEmpty() - number
                if (remaining.isEmpty()) map.remove(peer) else map[peer] = remaining
                map
            }
    }
}
