package pe.daltelor.turismo

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits until a node with this text (substring) exists. */
fun AppRule.waitForText(text: String, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits for the launch screen to give way and for the stand-in's attractions to reach Home. */
fun AppRule.waitForHome() {
    waitUntil(10_000) { onAllNodesWithText("DESCUBRE GRAU").fetchSemanticsNodes().isEmpty() }
    waitForText("desde el servidor")
}

val AppRule.viewModel: MainViewModel
    get() = ViewModelProvider(activity)[MainViewModel::class.java]
