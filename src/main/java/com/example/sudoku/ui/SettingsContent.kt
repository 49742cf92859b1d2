/*
 * Renders the settings as a column of four switches separated by faint dividers. Each toggle hands
 * [onChange] a copy of [settings] with one field changed, so the caller owns the state and must
 * pass the new value back in.
 */
package com.example.sudoku.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.sudoku.domain.Settings

/**
 * Inhoud van het instellingenscherm: een kolom met schakelaars, gescheiden
 * door dunne lijnen. Elke schakelaar geeft een aangepaste kopie van
 * [settings] door aan [onChange].
 */
@Composable
internal fun SettingsContent(
    settings: Settings,
    onChange: (Settings) -> Unit,
) = Column {
    // The callback is remembered per (onChange, settings) pair. Keying on settings matters because
    // the lambda copies the captured value: once darkTheme flips to true, this lambda is rebuilt,
    // so toggling sound afterwards keeps darkTheme true instead of reverting it.
    SettingsSwitch(
        title = "Geluid",
        subtitle = "Feedback bij het invoeren van cijfers",
        checked = settings.soundEnabled,
        onCheckedChange = remember(onChange, settings) {
            { enabled: Boolean -> onChange(settings.copy(soundEnabled = enabled)) }
        },
    )
    // Outline colour at 10% alpha gives a subtle separator.
    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f))
    SettingsSwitch(
        title = "Donker thema",
        subtitle = "Rustiger beeld in het donker",
        checked = settings.darkTheme,
        onCheckedChange = remember(onChange, settings) {
            { enabled: Boolean -> onChange(settings.copy(darkTheme = enabled)) }
        },
    )
    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f))
    SettingsSwitch(
        title = "Automatische foutcontrole",
        subtitle = "Markeer cijfers die niet kloppen",
        checked = settings.automaticErrorCheck,
        onCheckedChange = remember(onChange, settings) {
            { enabled: Boolean -> onChange(settings.copy(automaticErrorCheck = enabled)) }
        },
    )
    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.1f))
    // This is the last row, so no divider follows it.
    SettingsSwitch(
        title = "Automatische notities",
        subtitle = "Vul mogelijke kandidaten automatisch in",
        checked = settings.automaticNotes,
        onCheckedChange = remember(onChange, settings) {
            { enabled: Boolean -> onChange(settings.copy(automaticNotes = enabled)) }
        },
    )
}
