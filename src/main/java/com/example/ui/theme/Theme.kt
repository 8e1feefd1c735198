/*
 * Builds the app's Material 3 color scheme from the palette constants and provides it, with
 * Typography, to composable content. MyApplicationTheme picks the scheme during composition: a
 * dynamic dark scheme when dynamicColor is requested on Android 12 (API 31) or later, and the
 * fixed red-on-black DarkColorScheme otherwise.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * Red accents carry black text, near-black surfaces carry light text, and the outline is the faint
 * translucent red.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryDark,
    onPrimary = DeepBlack,
    secondary = SecondaryDark,
    onSecondary = DeepBlack,
    tertiary = TertiaryDark,
    background = DeepBlack,
    onBackground = TextPrimary,
    surface = CharcoalDark,
    onSurface = TextPrimary,
    surfaceVariant = CardBackground,
    onSurfaceVariant = TextPrimary,
    outline = CardBorder
)

private val LightColorScheme = darkColorScheme(
    primary = PrimaryDark,
    onPrimary = DeepBlack,
    secondary = SecondaryDark,
    onSecondary = DeepBlack,
    tertiary = TertiaryDark,
    background = DeepBlack,
    onBackground = TextPrimary,
    surface = CharcoalDark,
    onSurface = TextPrimary,
    surfaceVariant = CardBackground,
    onSurfaceVariant = TextPrimary,
    outline = CardBorder
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = true,
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Both checks must pass, so with dynamicColor true on API 30 this falls to
        // DarkColorScheme.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // The system's dynamic palette comes from this context.
            val context = LocalContext.current
            dynamicDarkColorScheme(context)
        }
        else -> DarkColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
