/*
 * Builds a switch callback that replaces only automaticErrorCheck in the captured settings.
 */
package com.example.sudoku.ui

import com.example.sudoku.domain.Settings

internal fun settingsToggleFirst(settings: Settings, onChange: (Settings) -> Unit): (Boolean) -> Unit =
{ onChange(settings.copy(automaticErrorCheck = it)) }
