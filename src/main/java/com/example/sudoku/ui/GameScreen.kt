package com.example.sudoku.ui

import android.view.SoundEffectConstants
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.SavedGame
import com.example.sudoku.domain.SudokuEngine

/**
 * Het speelscherm: bovenbalk, bord, cijfertoetsen en acties; een opgelost spel toont de uitslag.
 */
@Composable
internal fun GameScreen(
    game: SavedGame,
    state: SudokuUiState,
    onBack: () -> Unit,
    onSettings: () -> Unit,
    onSelect: (Int) -> Unit,
    onInput: (Int) -> Unit,
    onUndo: () -> Unit,
    onErase: () -> Unit,
    onToggleNote: () -> Unit,
    onHint: () -> Unit,
    onTogglePause: () -> Unit,
    onNewGame: (Difficulty) -> Unit,
) {
    var choosing by remember { mutableStateOf(false) }
    val paused = game.runningSinceEpochMs == null
    Column {
        ScreenTopBar(game.difficulty.label, onBack) { TextButton(onClick = onSettings) { Text("Instellingen") } }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Text("Tijd ${state.elapsedSeconds.formatTime()}")
            Spacer(Modifier.weight(1f))
            Text("Fouten: ${game.mistakes}")
        }
        Column(Modifier.verticalScroll(rememberScrollState())) {
            if (game.completed) {
                Completed(game, state, onNewGame = { choosing = true }, onBack = onBack)
            } else {
                Box(Modifier.padding(8.dp)) {
                    Board(game, state.settings.automaticErrorCheck, onSelect)
                    if (paused) {
                        Box(Modifier.matchParentSize().background(MaterialTheme.colorScheme.surfaceVariant), Alignment.Center) {
                            Text("Gepauzeerd", style = MaterialTheme.typography.titleLarge)
                        }
                    }
                }
                val view = LocalView.current
                Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    (1..9).forEach { number ->
                        OutlinedButton(
                            onClick = {
                                if (state.settings.soundEnabled) view.playSoundEffect(SoundEffectConstants.CLICK)
                                onInput(number)
                            },
                            modifier = Modifier.weight(1f).testTag("number_$number"),
                            contentPadding = PaddingValues(0.dp),
                        ) { Text(number.toString()) }
                    }
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    TextButton(onClick = onUndo) { Text("Ongedaan") }
                    TextButton(onClick = onErase) { Text("Wissen") }
                    TextButton(onClick = onToggleNote) { Text(if (game.noteMode) "Notities: aan" else "Notities: uit") }
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    val wait = state.hintSecondsRemaining
                    TextButton(onClick = onHint, enabled = wait == 0) { Text(if (wait > 0) "Hint (${wait}s)" else "Hint") }
                    TextButton(onClick = onTogglePause) { Text(if (paused) "Hervatten" else "Pauze") }
                }
            }
        }
    }
    if (choosing) DifficultyDialog(onDismiss = { choosing = false }, onPick = { choosing = false; onNewGame(it) })
}

/**
 * 3×3 blokken van 3×3 cellen. Startcijfers vet, ingevulde cijfers in de primaire kleur; met
 * automatische foutcontrole zijn foute en botsende cijfers rood.
 */
@Composable
private fun Board(game: SavedGame, errorCheck: Boolean, onSelect: (Int) -> Unit) {
    val conflicts = if (errorCheck) SudokuEngine.conflictingCells(game.board) else emptySet()
    val fixed = game.fixedCells
    val colors = MaterialTheme.colorScheme
    Column(Modifier.fillMaxWidth().aspectRatio(1f).border(2.dp, colors.onSurface)) {
        for (boxRow in 0 until 3) Row(Modifier.weight(1f)) {
            for (boxColumn in 0 until 3) Column(Modifier.weight(1f).border(1.dp, colors.onSurface)) {
                for (row in 0 until 3) Row(Modifier.weight(1f)) {
                    for (column in 0 until 3) {
                        val index = (boxRow * 3 + row) * 9 + boxColumn * 3 + column
                        val value = game.board[index]
                        val wrong = errorCheck && value != 0 &&
                            (index in conflicts || (index !in fixed && value != game.solution[index]))
                        Box(
                            Modifier.weight(1f).fillMaxWidth().aspectRatio(1f)
                                .border(0.5.dp, colors.outlineVariant)
                                .background(
                                    when {
                                        wrong -> colors.errorContainer
                                        index == game.selectedCell -> colors.primaryContainer
                                        else -> Color.Transparent
                                    },
                                )
                                .clickable { onSelect(index) }
                                .testTag("cell_$index")
                                .semantics { if (wrong) stateDescription = "fout" },
                            contentAlignment = Alignment.Center,
                        ) {
                            if (value != 0) {
                                Text(
                                    value.toString(),
                                    fontSize = 18.sp,
                                    fontWeight = if (index in fixed) FontWeight.Bold else FontWeight.Normal,
                                    color = when {
                                        wrong -> colors.error
                                        index in fixed -> colors.onSurface
                                        else -> colors.primary
                                    },
                                )
                            } else {
                                val notes = game.notes[index].orEmpty()
                                if (notes.isNotEmpty()) Text(
                                    (1..9).chunked(3).joinToString("\n") { line ->
                                        line.joinToString("") { if (it in notes) "$it" else " " }
                                    },
                                    fontSize = 8.sp,
                                    lineHeight = 9.sp,
                                    fontFamily = FontFamily.Monospace,
                                    color = colors.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * De uitslag: tijd, fouten, hints, de score (eerst lokaal, daarna die van de server) en het
 * bericht van de backend.
 */
@Composable
private fun Completed(game: SavedGame, state: SudokuUiState, onNewGame: () -> Unit, onBack: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Opgelost!", style = MaterialTheme.typography.headlineSmall)
        Text("Tijd ${(game.elapsedBeforeRunMs / 1_000).formatTime()} · fouten ${game.mistakes} · hints ${game.hintsUsed}")
        state.lastScoreBreakdown?.let { score ->
            listOf(
                "Basis" to score.base,
                "Snelheidsbonus" to score.speedBonus,
                "Hintstraf" to -score.hintPenalty,
                "Foutenstraf" to -score.mistakePenalty,
                "Totaal" to score.total,
            ).forEach { (label, points) ->
                Row(Modifier.fillMaxWidth()) {
                    Text(label)
                    Spacer(Modifier.weight(1f))
                    Text(points.toString(), fontWeight = if (label == "Totaal") FontWeight.Bold else null)
                }
            }
        }
        state.onlineMessage?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = onNewGame) { Text("Nieuw spel") }
            OutlinedButton(onClick = onBack) { Text("Menu") }
        }
    }
}
