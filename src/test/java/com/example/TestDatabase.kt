package com.example

import com.example.data.database.AppDatabase

/**
 * Closes and forgets the app's database, so that the next test opens its own.
 */
fun resetDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}
