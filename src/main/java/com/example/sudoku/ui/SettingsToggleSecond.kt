package com.example.sudoku.ui

import com.example.sudoku.domain.Settings

/**
 * Only automaticNotes changes; other fields come from the captured snapshot.
 */
internal fun settingsToggleSecond(settings: Settings, onChange: (Settings) -> Unit): (Boolean) -> Unit =
{ onChange(settings.copy(automaticNotes = it)) }
