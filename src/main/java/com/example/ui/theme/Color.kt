package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val DeepBlack = Color(0xFF000000)
val CharcoalDark = Color(0xFF0A0505)
val CardBackground = Color(0xFF140B0B)
val SubMeterCardBg = Color(0xFF1E1010)
val InputBackground = Color(0xFF261515)
/**
 * Alpha 0x22 is 34/255, about 13% opacity of the same red as NeonRed.
 */
val CardBorder = Color(0x22FF3B30) // Very subtle border
/**
 * Alpha 0x3D is 61/255, about 24%, so header borders read stronger than card borders.
 */
val HeaderBorder = Color(0x3DFF3B30)

val NeonRed = Color(0xFFFF3B30) // Primary highlight
val SoftRed = Color(0xFFFF5252)
val CrimsonRed = Color(0xFFD90429)
val AccentPink = Color(0xFFFF99A1)
val WarningOrange = Color(0xFFFF9F0A)
val TextError = Color(0xFFFF453A)

val TextPrimary = Color(0xFFF1F5F9) // Main typography white
val TextSecondary = Color(0xFF94A3B8)
val TextTertiary = Color(0xFF64748B)

// Semantic usages
val PrimaryDark = NeonRed
val SecondaryDark = SoftRed
val TertiaryDark = CrimsonRed
