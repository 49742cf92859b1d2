/*
 * Defines the difficulty row as a composable lambda value rather than a function, so callers
 * invoke it with a Difficulty. It reads only color, label and targetClues from that Difficulty.
 */
package com.example.sudoku.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.sudoku.domain.Difficulty

// One row in the difficulty dialog: colour dot, label and the approximate number of given digits.
internal val difficultyLevelContent: @Composable (Difficulty) -> Unit = { level ->
Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
// The 10dp square is painted with CircleShape, so it shows as a dot; level.color must be a value
// the Color constructor accepts.
Box(Modifier.size(10.dp).background(Color(level.color), CircleShape))
Spacer(Modifier.width(12.dp))
Column {
Text(level.label, fontWeight = FontWeight.Bold)
// With targetClues 30 the line reads with 30 interpolated; onSurfaceVariant comes from the active
// MaterialTheme colour scheme.
Text("Ongeveer ${level.targetClues} startcijfers", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
}
}
}
