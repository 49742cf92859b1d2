package com.example.sudoku.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.sudoku.domain.AuthProvider
import com.example.sudoku.domain.OnlineSession
import com.example.sudoku.domain.Settings

/**
 * De vier schakelaars, daarna het account: wie er is ingelogd, inloggen met Google Play Games en
 * uitloggen (terug naar gast).
 */
@Composable
internal fun SettingsScreen(
    settings: Settings,
    onlineSession: OnlineSession?,
    authenticating: Boolean,
    message: String?,
    onChange: (Settings) -> Unit,
    onGooglePlaySignIn: () -> Unit,
    onSignOut: () -> Unit,
    onBack: () -> Unit,
) = Column(Modifier.verticalScroll(rememberScrollState())) {
    ScreenTopBar("Instellingen", onBack)
    SettingsContent(settings, onChange)
    HorizontalDivider()
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Account", style = MaterialTheme.typography.titleMedium)
        val player = onlineSession?.player
        Text(
            if (player == null) "Niet verbonden"
            else "${player.displayName} (${if (player.provider == AuthProvider.GOOGLE_PLAY) "Google Play" else "gast"})",
        )
        Button(onClick = onGooglePlaySignIn, enabled = !authenticating) { Text("Inloggen met Google Play Games") }
        if (player?.provider == AuthProvider.GOOGLE_PLAY) OutlinedButton(onClick = onSignOut) { Text("Uitloggen") }
        if (message != null) Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
