/*
 * Renders one row for each Difficulty entry, in declaration order. Each row shows a colored dot,
 * the difficulty's label and that difficulty's fastest recorded time from the given statistics.
 * Faint dividers are drawn only between rows, so the list has no trailing line.
 */
package com.example.sudoku.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.GameStatistics

@Composable
fun StatisticsDifficultyList(statistics: GameStatistics) {
    Column {
        Difficulty.entries.forEachIndexed { index, difficulty ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Small round marker filled with the difficulty's stored color value, wrapped in
                // Color.
                Box(
                    modifier = Modifier
                        .size(9.dp)
                        .background(Color(difficulty.color), CircleShape)
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = difficulty.label
                )
                // This weighted spacer takes up the remaining row width, which pushes the time to
                // the right edge.
                Spacer(modifier = Modifier.weight(1f))
                // If the map has no entry for this difficulty, there is no fastest time, and a
                // dash is shown instead.
                Text(
                    text = statistics.fastestTimes[difficulty]?.formatTime() ?: "—",
                    fontWeight = FontWeight.Bold
                )
            }
            // Skips the divider after the last entry. For example, with four entries, dividers
            // follow indices 0 to 2 only.
            if (index < Difficulty.entries.lastIndex) {
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f)
                )
            }
        }
    }
}
