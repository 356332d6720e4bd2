package com.mirelor

import com.mirelor.ui.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.StandInServer
import java.io.File

/**
 * The start example (README's start command): the app started as Android would start it, a PNG
 * of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartExample {
    @Test
    fun start() {
        AppHost.startServer()
        try {
            AppHost.grantStartPermissions()
            var n = 0
            AppHost.launch(MainActivity::class.java) {
                AppHost.screenshot(it, File("target/screens/${++n}-${it.javaClass.simpleName}.png"))
            }
        } finally {
            StandInServer.stop()
        }
    }
}
