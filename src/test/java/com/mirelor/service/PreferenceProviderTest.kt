package com.mirelor.service

import android.content.ContentValues
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The preferences that the provider serves to the app's other processes: a value written through it reads back, whatever its type. */
@RunWith(RobolectricTestRunner::class)
class PreferenceProviderTest {
    @Test
    fun eachTypeOfValueIsWrittenAndReadBack() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        for ((key, value) in listOf("name" to "alice", "volume" to 0.5f, "enabled" to true, "count" to 3)) {
            val uri = Uri.parse("content://com.mirelor.prefs/preferences/$key")
            val type = value.javaClass.name
            assertEquals(1, resolver.update(uri, ContentValues().apply { put("value", value.toString()) }, type, null))
            val read = resolver.query(uri, null, type, null, null)!!.use { it.moveToFirst(); it.getString(1) }
            assertEquals(if (value == true) "1" else value.toString(), read)
        }
    }
}
