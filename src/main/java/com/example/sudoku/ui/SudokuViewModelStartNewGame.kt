package com.example.sudoku.ui

import com.example.sudoku.domain.AppScreen
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.SavedGame
import com.example.sudoku.domain.SudokuEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal suspend fun SudokuViewModel.startNewGameCoroutine(difficulty: Difficulty) {
            // Generation runs on the Default dispatcher, so the CPU work stays off the caller's
            // thread.
            val generated = withContext(Dispatchers.Default) {
                SudokuEngine.generate(difficulty)
            }
            val now = System.currentTimeMillis()
            // The board starts as the puzzle itself, with the solution stored beside it.
            var game = SavedGame(
                difficulty = difficulty,
                puzzle = generated.puzzle,
                solution = generated.solution,
                board = generated.puzzle,
                lastResumedAtEpochMs = now,
                hintsUsed = 0
            )
            if (_state.value.settings.automaticNotes) {
                game = game.copy(notes = candidatesForAll(game.board))
            }
            // The game counts as played as soon as it starts.
            val stats = _state.value.statistics.copy(gamesPlayed = _state.value.statistics.gamesPlayed + 1)
            // State is updated before the repository writes.
            _state.update { it.copy(screen = AppScreen.GAME, game = game, generating = false, statistics = stats, nowEpochMs = now) }
            repository.saveGame(game)
            repository.saveStatistics(stats)
        }
