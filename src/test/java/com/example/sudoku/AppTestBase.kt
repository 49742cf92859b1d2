package com.example.sudoku

import android.app.Application
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.sudoku.data.GameRepository
import com.example.sudoku.data.sudokuDataStore
import com.example.sudoku.stubs.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as Android does, from MainActivity, against the backend stand-in (or against a
 * backend that is down), after emptying the one DataStore that the JVM keeps between tests.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()
    val context: Application get() = ApplicationProvider.getApplicationContext()
    val repository by lazy { GameRepository(context) }
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch(backendUp: Boolean = true, prepare: suspend GameRepository.() -> Unit = {}) {
        System.setProperty("sudoku.backend.url", if (backendUp) backend.url else downBackend.url)
        runBlocking {
            context.sudokuDataStore.edit { it.clear() }
            repository.prepare()
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("Nieuw spel")
    }

    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
    }

    companion object {
        val backend by lazy { BackendStandIn.start() }
        val downBackend by lazy { BackendStandIn.start().also { it.stop() } }
    }
}
