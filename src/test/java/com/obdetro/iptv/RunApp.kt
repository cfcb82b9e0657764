package com.obdetro.iptv

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Not a test: the README's start command (`mvn -q test -Dtest=RunApp`). Robolectric starts the app
 * as Android does and this prints the texts on the screen once the splash has gone.
 */
@RunWith(AndroidJUnit4::class)
class RunApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        val splash = compose.activity.getString(R.string.loading_entertainment)
        compose.waitUntil(10_000) { compose.onAllNodesWithText(splash).fetchSemanticsNodes().isEmpty() }
        compose.waitForIdle()
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
                .toList()
        }
        println("=== RNX IPTV screen ===")
        texts.forEach { println(it) }
    }
}
