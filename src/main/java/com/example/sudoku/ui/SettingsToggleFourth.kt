package com.example.sudoku.ui

import com.example.sudoku.domain.Settings

/**
 * Changes only automaticNotes; recreate when the settings argument changes.
 */
internal fun settingsToggleFourth(settings: Settings, onChange: (Settings) -> Unit): (Boolean) -> Unit =
{ onChange(settings.copy(automaticNotes = it)) }
