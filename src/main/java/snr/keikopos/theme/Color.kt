/*
 * Named colour constants; the theme reads neonAqua, errorSoft and successSoft, and primary is the
 * fallback primary colour.
 */
package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

val primary = Color(0xFF1E88E5)
val primaryNormal = Color(0xFF1565C0)
val successSoft = Color(0xFF43A047)
val errorSoft = Color(0xFFE53935)
val neonAqua = Color(0xFF00ACC1)
val orangeMaterial = Color(0xFFFB8C00)
val orangeSoft = Color(0xFFFFB74D)
val violet = Color(0xFF8E24AA)
