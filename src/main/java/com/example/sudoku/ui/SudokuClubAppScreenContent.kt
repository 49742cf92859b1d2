/*
 * Picks the composable for the current app screen, feeding each one fields read from the shared UI
 * state and callbacks that point at view-model methods or at action objects built around the view
 * model. Every field is read through state.value during composition, so a change in the state
 * recomposes the visible screen. The Google Play sign-in callback is the only handler passed in by
 * the caller rather than taken from the view model.
 */
package com.example.sudoku.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.sudoku.domain.AppScreen

/** Shows the content of the given screen inside the app's animated container. */
@Composable
internal fun AnimatedContentScope.SudokuClubAppScreenContent(
    screen: AppScreen,
    viewModel: SudokuViewModel,
    state: State<SudokuUiState>,
    onGooglePlaySignIn: () -> Unit,
) {
    when (screen) {
        // hasGame is true exactly when the state holds a game.
        AppScreen.MENU -> MainMenu(
            hasGame = state.value.game != null,
            generating = state.value.generating,
            onNewGame = viewModel::startNewGame,
            onContinue = ContinueGameAction(viewModel),
            onLeaderboard = ShowLeaderboardAction(viewModel),
            onStatistics = ShowStatisticsAction(viewModel),
            onSettings = viewModel::openSettings,
            onAbout = { viewModel.showScreen(AppScreen.ABOUT) },
        )
        AppScreen.GAME -> {
            // The game is copied into a local value so the null check can smart-cast it, since
            // state.value is a property read. When it is null, the GAME branch draws nothing.
            val game = state.value.game
            if (game != null) GameScreen(
                game = game,
                state = state.value,
                onBack = viewModel::returnToMenu,
                onSettings = viewModel::openSettings,
                onSelect = viewModel::selectCell,
                onInput = viewModel::enterNumber,
                onUndo = viewModel::undo,
                onErase = viewModel::erase,
                onToggleNote = viewModel::toggleNoteMode,
                onHint = viewModel::useHint,
                onTogglePause = viewModel::togglePause,
                onNewGame = viewModel::startNewGame,
            )
        }
        // currentPlayerId is null when there is no online session or the session has no player.
        AppScreen.LEADERBOARD -> LeaderboardScreen(
            entries = state.value.leaderboardEntries,
            filters = state.value.leaderboardFilters,
            currentPlayerId = state.value.onlineSession?.player?.playerId,
            loading = state.value.leaderboardLoading,
            message = state.value.onlineMessage,
            onFiltersChange = viewModel::setLeaderboardFilters,
            onRefresh = viewModel::refreshLeaderboard,
            onBack = viewModel::returnToMenu,
        )
        AppScreen.STATISTICS -> StatisticsScreen(
            statistics = state.value.statistics,
            onBack = viewModel::returnToMenu,
        )
        // Sign-out and back use action objects here, while most other screens go back through
        // returnToMenu.
        AppScreen.SETTINGS -> SettingsScreen(
            settings = state.value.settings,
            onlineSession = state.value.onlineSession,
            authenticating = state.value.authenticating,
            message = state.value.onlineMessage,
            onChange = viewModel::updateSettings,
            onGooglePlaySignIn = onGooglePlaySignIn,
            onSignOut = ActivateGuestModeAction(viewModel),
            onBack = CloseSettingsAction(viewModel),
        )
        // The About screen takes only a back handler.
        AppScreen.ABOUT -> AboutScreen(onBack = viewModel::returnToMenu)
    }
}
