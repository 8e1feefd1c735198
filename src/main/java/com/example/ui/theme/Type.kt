/*
 * App text styles, taken unchanged from the Material 3 defaults.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
