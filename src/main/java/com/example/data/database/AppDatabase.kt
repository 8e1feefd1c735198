/*
 * Declares the Room database over the saved_bills and sub_meter_readings tables and hands out one
 * shared instance per process through getDatabase, which callers use to reach BillDao.
 */
package com.example.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        SavedBill::class,
        SubMeterReading::class
    ],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun billDao(): BillDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // INSTANCE is checked again inside the lock, so concurrent first calls build one
            // database; applicationContext keeps no Activity alive.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // With version 2 and no migrations registered, opening a database at another
                // schema version drops and recreates the tables, losing saved bills.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "smart_bill_splitter_db"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
