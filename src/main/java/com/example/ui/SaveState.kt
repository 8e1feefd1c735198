/*
 * The states of a save, shown under the Save button.
 */
package com.example.ui

sealed class SaveState {
    object Idle : SaveState()
    object Saving : SaveState()
    object Success : SaveState()
    data class Error(val message: String) : SaveState()
}
