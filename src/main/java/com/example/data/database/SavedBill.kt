/*
 * Room row for one saved bill; id 0 lets Room generate the key, and timestamp defaults to creation
 * time in milliseconds.
 */
package com.example.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "saved_bills")
data class SavedBill(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val title: String,
    val totalBillAmount: Double,
    val totalUnits: Double,
    val totalTax: Double = 0.0,
    val timestamp: Long = System.currentTimeMillis()
)
