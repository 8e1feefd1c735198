/*
 * Builds the activity that hosts the app. A ViewModel factory wires BillSplitterViewModel to a
 * BillRepository over the Room database's DAO. onCreate then sets BillSplitterScreen as the
 * Compose content inside the app theme.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.data.database.AppDatabase
import com.example.data.repository.BillRepository
import com.example.ui.BillSplitterScreen
import com.example.ui.BillSplitterViewModel
import com.example.ui.theme.MyApplicationTheme

class MainActivity : ComponentActivity() {
    /**
     * viewModels keeps one instance across configuration changes, so this factory runs only when
     * no instance exists yet. The database is opened with the application context, not the
     * activity.
     */
    private val viewModel: BillSplitterViewModel by viewModels {
        viewModelFactory {
            initializer {
                BillSplitterViewModel(
                    application,
                    BillRepository(AppDatabase.getDatabase(applicationContext).billDao())
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MyApplicationTheme {
                BillSplitterScreen(viewModel)
            }
        }
    }
}
