package com.example.sudoku.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.sudoku.domain.GameStatistics

/**
 * Totalen van alle spellen, daarna de snelste tijd per niveau.
 */
@Composable
internal fun StatisticsScreen(statistics: GameStatistics, onBack: () -> Unit) = Column(Modifier.verticalScroll(rememberScrollState())) {
    ScreenTopBar("Statistieken", onBack)
    listOf(
        "Gespeeld" to statistics.gamesPlayed.toString(),
        "Gewonnen" to statistics.gamesWon.toString(),
        "Gemiddelde tijd" to statistics.averageTimeSeconds.formatTime(),
        "Hints gebruikt" to statistics.totalHints.toString(),
    ).forEach { (label, value) ->
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(label)
            Spacer(Modifier.weight(1f))
            Text(value, fontWeight = FontWeight.Bold)
        }
    }
    Text("Snelste tijden", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
    StatisticsDifficultyList(statistics)
}
