package com.example.sudoku.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Een paar regels over de app.
 */
@Composable
internal fun AboutScreen(onBack: () -> Unit) = Column {
    ScreenTopBar("Over", onBack)
    Column(Modifier.padding(16.dp)) {
        Text("Sudoku: vul elke rij, kolom en elk blok van 3×3 met de cijfers 1 tot en met 9.")
        Text("Vijf niveaus, van Beginner tot Expert, met notities, hints en ongedaan maken.")
        Text("Je score gaat naar het online leaderboard, als gast of met Google Play Games.")
    }
}
