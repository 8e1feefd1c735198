package com.example.ui

import java.util.UUID

/**
 * One meter row of the form. A previousReadingStr of "0" means no earlier reading, so the units
 * are currentReadingStr.
 */
data class SubMeterState(
    val id: Long = 0L,
    val tempId: String = UUID.randomUUID().toString(),
    val name: String,
    val currentReadingStr: String,
    val previousReadingStr: String = "0"
) {
    val unitsConsumed: Double
        get() = (currentReadingStr.toDoubleOrNull() ?: 0.0) - (previousReadingStr.toDoubleOrNull() ?: 0.0)
}
