/*
 * Shows a centered progress spinner while the state is loading, otherwise the current screen with
 * an animated switch between screens. A generating scrim can be drawn over either one.
 */
package com.example.sudoku.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun SudokuClubAppBoxContent(
    state: State<SudokuUiState>,
    viewModel: SudokuViewModel,
    onGooglePlaySignIn: () -> Unit
) {
    Box(Modifier.fillMaxSize()) {
        if (state.value.loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            AnimatedContent(
                targetState = state.value.screen,
                label = "screen"
            ) {
                // The lambda's screen (`it`) is passed on, not state.value.screen, so the outgoing
                // screen keeps its own content while the transition plays.
                SudokuClubAppScreenContent(
                    screen = it,
                    viewModel = viewModel,
                    onGooglePlaySignIn = onGooglePlaySignIn,
                    state = state
                )
            }
        }

        // Declared last in the outer Box, so the scrim draws on top of the spinner or the screen.
        if (state.value.generating) {
            GeneratingScrim()
        }
    }
}
