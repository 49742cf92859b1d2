package com.example.sudoku.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.unit.dp
import com.example.sudoku.domain.Difficulty

/**
 * Hoofdmenu. "Nieuw spel" opent de keuze van het niveau; "Verder spelen" staat er alleen met een
 * opgeslagen spel.
 */
@Composable
internal fun MainMenu(
    hasGame: Boolean,
    generating: Boolean,
    onNewGame: (Difficulty) -> Unit,
    onContinue: () -> Unit,
    onLeaderboard: () -> Unit,
    onStatistics: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
) {
    var choosing by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Sudoku", style = MaterialTheme.typography.headlineLarge)
        Button(onClick = { choosing = true }, enabled = !generating, modifier = Modifier.fillMaxWidth()) { Text("Nieuw spel") }
        if (hasGame) Button(onClick = onContinue, modifier = Modifier.fillMaxWidth()) { Text("Verder spelen") }
        OutlinedButton(onClick = onLeaderboard, modifier = Modifier.fillMaxWidth()) { Text("Leaderboard") }
        OutlinedButton(onClick = onStatistics, modifier = Modifier.fillMaxWidth()) { Text("Statistieken") }
        OutlinedButton(onClick = onSettings, modifier = Modifier.fillMaxWidth()) { Text("Instellingen") }
        TextButton(onClick = onAbout) { Text("Over deze app") }
    }
    if (choosing) DifficultyDialog(onDismiss = { choosing = false }, onPick = { choosing = false; onNewGame(it) })
}

/**
 * Keuze uit de vijf niveaus; elke rij is `difficultyLevelContent` uit DifficultyLevelContent.
 */
@Composable
internal fun DifficultyDialog(onDismiss: () -> Unit, onPick: (Difficulty) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Kies een niveau") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Difficulty.entries.forEach { level ->
                    Column(Modifier.fillMaxWidth().clickable { onPick(level) }) { difficultyLevelContent(level) }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Annuleren") } },
    )
}
