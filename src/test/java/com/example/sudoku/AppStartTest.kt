package com.example.sudoku

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

class AppStartTest : AppTestBase() {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startShowsTheMenuAndSignsInAGuest() {
        launch()
        rule.onNodeWithText("Nieuw spel").assertIsDisplayed()
        val screenshot = File("target/start-screen.png").absoluteFile
        screenshot.outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot of the start screen: $screenshot")

        rule.onNodeWithText("Instellingen").performClick()
        waitForText("(gast)", substring = true)
    }
}
