package com.mirelor

import android.os.Looper
import com.google.android.material.tabs.TabLayout
import com.mirelor.ui.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File
import java.time.Duration

/**
 * The start example (README's start command): the app started as Android would start it, a PNG
 * of each screen, and of each main tab, under target/screens.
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
            val main = AppHost.launch(MainActivity::class.java) {
                AppHost.screenshot(it, File("target/screens/${++n}-${it.javaClass.simpleName}.png"))
            }
            // each main tab in turn
            val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
            for (i in 0 until tabs.tabCount) {
                tabs.getTabAt(i)!!.select()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the pager's scroll
                AppHost.screenshot(main, File("target/screens/${++n}-MainActivity-tab$i.png"))
            }
        } finally {
            StandInServer.stop()
        }
    }
}
