/*
 * Checks the menu's side screens through the running app: statistics, the dark theme setting,
 * signing in and out of Google Play Games against the in-process backend, and the about screen.
 * The tests also check that Back returns to whichever screen opened the settings or about page.
 */
package com.example.sudoku

import android.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.example.sudoku.domain.Difficulty
import com.example.sudoku.domain.GameStatistics
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

class MenuJobsTest : AppTestBase() {
    @Test
    fun statisticsShowTotalsAverageAndFastestTimes() {
        launch {
            // The fields are positional; the expected average "1:23" matches 250 / 3 = 83 seconds
            // with the fraction dropped, and the EASY best of 75 seconds shows as "1:15".
            saveStatistics(GameStatistics(5, 3, 250, 4, mapOf(Difficulty.EASY to 75L)))
        }
        rule.onNodeWithText("Statistieken").performClick()
        listOf("Gespeeld", "5", "Gewonnen", "3", "1:23", "4", "1:15").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkThemeIsSavedRestoredAndColoursTheAppAndBackReturnsToTheOpener() {
        openGame(blanks = setOf(0))
        rule.onNodeWithText("Instellingen").performClick()
        rule.onNodeWithText("Donker thema").performClick()
        waitUntil { repository.loadSettings().darkTheme }
        // A pixel near the top-left corner must be dark (luminance below 0.2) once the theme is
        // switched; NATIVE mode makes the capture real.
        val background = rule.onRoot().captureToImage().asAndroidBitmap().getPixel(2, 2)
        assertTrue(Color.luminance(background) < 0.2f)
        // Settings opened from a game returns to that game, not to the menu.
        rule.onNodeWithText("Terug").performClick()
        cell(0).assertExists()

        // Relaunching the activity proves that the theme was stored, not just held in memory.
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("Nieuw spel")
        rule.onNodeWithText("Instellingen").performClick()
        rule.onNodeWithText("Donker thema").assertIsOn()
        // Opened from the menu this time, Back returns to the menu.
        rule.onNodeWithText("Terug").performClick()
        rule.onNodeWithText("Nieuw spel").assertExists()
    }

    @Test
    fun googlePlaySignInAndSignOutToGuest() {
        launch()
        rule.onNodeWithText("Instellingen").performClick()
        // A fresh launch starts as a guest, and signing out goes back to guest and removes the
        // sign-out button.
        waitForText("(gast)", substring = true)
        rule.onNodeWithText("Inloggen met Google Play Games").performScrollTo().performClick()
        waitForText("Verbonden met Google Play Games")
        rule.onNodeWithText("(Google Play)", substring = true).assertExists()
        rule.onNodeWithText("Uitloggen").performScrollTo().performClick()
        waitForText("Je speelt nu als gast")
        waitForText("(gast)", substring = true)
        rule.onNodeWithText("Uitloggen").assertDoesNotExist()
    }

    @Test
    fun googlePlaySignInFailsWithTheBackendDown() {
        // With the backend down, sign-in fails and the screen shows an error message with this
        // prefix.
        launch(backendUp = false)
        rule.onNodeWithText("Instellingen").performClick()
        rule.onNodeWithText("Inloggen met Google Play Games").performScrollTo().performClick()
        waitForText("Google Play-login mislukt: ", substring = true)
    }

    @Test
    fun aboutTellsAboutTheAppAndGoesBack() {
        launch()
        rule.onNodeWithText("Over deze app").performClick()
        waitForText("Vijf niveaus", substring = true)
        rule.onNodeWithText("Terug").performClick()
        rule.onNodeWithText("Nieuw spel").assertExists()
    }
}
