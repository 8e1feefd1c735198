/*
 * Defines the Room row for one meter reading, linked to its saved bill by billId and indexed on
 * that column.
 */
package com.example.data.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One meter's readings within a saved bill; deleting the bill deletes its readings.
 */
@Entity(
    tableName = "sub_meter_readings",
    foreignKeys = [
        ForeignKey(
            entity = SavedBill::class,
            parentColumns = ["id"],
            childColumns = ["billId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("billId")]
)
/**
 * An id of 0 lets Room assign a new key on insert. billId must name an existing saved_bills row.
 */
data class SubMeterReading(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val billId: Long,
    val name: String,
    val currentReading: Double,
    val previousReading: Double
)
