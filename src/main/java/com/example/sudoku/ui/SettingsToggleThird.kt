package com.example.sudoku.ui

import com.example.sudoku.domain.Settings

/**
 * A stale captured settings value would undo other fields on toggle.
 */
internal fun settingsToggleThird(settings: Settings, onChange: (Settings) -> Unit): (Boolean) -> Unit =
{ onChange(settings.copy(highlightRelatedCells = it)) }
