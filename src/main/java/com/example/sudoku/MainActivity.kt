package com.example.sudoku

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.example.sudoku.stubs.GooglePlayGamesSignIn
import com.example.sudoku.ui.SudokuClubAppBoxContent
import com.example.sudoku.ui.SudokuViewModel

class MainActivity : ComponentActivity() {
    private val viewModel: SudokuViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { SudokuApp(viewModel, onGooglePlaySignIn = ::signInWithGooglePlay) }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onAppForegrounded()
    }

    override fun onStop() {
        viewModel.onAppBackgrounded()
        super.onStop()
    }

    private fun signInWithGooglePlay() {
        viewModel.authenticationStarted()
        viewModel.authenticateWithGooglePlay(GooglePlayGamesSignIn.requestServerAuthCode())
    }
}

/**
 * Verzamelt de toestand van het view model en kleurt de app licht of donker, naar de instelling.
 */
@Composable
fun SudokuApp(viewModel: SudokuViewModel, onGooglePlaySignIn: () -> Unit) {
    val state = viewModel.state.collectAsState()
    MaterialTheme(colorScheme = if (state.value.settings.darkTheme) darkColorScheme() else lightColorScheme()) {
        Surface(Modifier.fillMaxSize()) {
            SudokuClubAppBoxContent(state, viewModel, onGooglePlaySignIn)
        }
    }
}
