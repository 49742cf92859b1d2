package com.example.sudoku.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.LeaderboardEntry
import com.example.sudoku.domain.LeaderboardFilters
import com.example.sudoku.domain.LeaderboardPeriod
import com.example.sudoku.domain.LeaderboardSort

/**
 * Filters (niveau, periode, sortering), daarna de ranglijst; de eigen rij is gemarkeerd.
 */
@Composable
internal fun LeaderboardScreen(
    entries: List<LeaderboardEntry>,
    filters: LeaderboardFilters,
    currentPlayerId: String?,
    loading: Boolean,
    message: String?,
    onFiltersChange: (LeaderboardFilters) -> Unit,
    onRefresh: () -> Unit,
    onBack: () -> Unit,
) = Column(Modifier.verticalScroll(rememberScrollState())) {
    ScreenTopBar("Leaderboard", onBack) { TextButton(onClick = onRefresh) { Text("Vernieuwen") } }
    FilterRow(listOf<Difficulty?>(null) + Difficulty.entries, filters.difficulty, { it?.label ?: "Alle niveaus" }) {
        onFiltersChange(filters.copy(difficulty = it))
    }
    FilterRow(LeaderboardPeriod.entries, filters.period, { it.label }) { onFiltersChange(filters.copy(period = it)) }
    FilterRow(LeaderboardSort.entries, filters.sort, { it.label }) { onFiltersChange(filters.copy(sort = it)) }
    if (loading) CircularProgressIndicator(Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
    if (message != null) Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
    entries.forEach { entry ->
        val own = entry.playerId == currentPlayerId
        Row(
            Modifier.fillMaxWidth()
                .background(if (own) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("${entry.rank}.", fontWeight = FontWeight.Bold, modifier = Modifier.width(32.dp))
            Column(Modifier.weight(1f)) {
                Text(if (own) "${entry.displayName} (jij)" else entry.displayName, fontWeight = if (own) FontWeight.Bold else null)
                Text("${entry.difficulty.label} · ${entry.timeSeconds.toLong().formatTime()}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Text(entry.score.toString(), fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun <T> FilterRow(options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Row(
        Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        options.forEach { option ->
            FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(label(option)) })
        }
    }
}
