package snr.keikopos.feature.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.models.LokasiModel

class SettingScreen : Screen {
    /**
     * Renders the general settings section. Every value lives in caller-owned state, and this
     * function only reads and writes through those holders.
     */
    @Composable
    private fun GeneralSettings(
        terminalId: MutableState<String>,
        terminalIdError: MutableState<String?>,
        terminalIdValid: State<Boolean>,
        lokasi: MutableState<String>,
        lokasiList: MutableState<List<LokasiModel>>,
        themeOption: MutableState<String>,
        showColorPicker: MutableState<Boolean>,
        styleVariant: MutableState<String>,
    ) {
        Text(
            "Umum",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        // Input is uppercased and cut to two characters before validation, so typing "ab1" stores
        // "AB". After that the regex can only fail on a character outside A-Z and 0-9, such as a
        // space or "-".
        CustomInput(
            terminalId.value,
            onValueChange = { v -> 
                val filtered = v.uppercase().take(2)
                terminalId.value = filtered
                // Validasi: harus A-Z atau angka (tidak kosong, tanpa spasi)
                val isValid = filtered.matches(Regex("^[A-Z0-9]{2}$"))
                terminalIdError.value = when {
                    // A cleared field gets no inline error here. Whether a warning still shows
                    // depends on terminalIdValid below.
                    filtered.isEmpty() -> null
                    filtered.length < 2 -> "Terminal id harus 2 karakter"
                    !isValid -> "Terminal id harus huruf (A-Z) atau angka (0-9), tanpa spasi"
                    else -> null
                }
            },
            label = "Terminal id",
            modifier = Modifier.fillMaxWidth().padding(vertical=4.dp, horizontal=0.dp),
            supportingText = "ID unik terminal kasir (2 karakter)"
        )
        // The inline error wins when set. Otherwise the generic warning follows terminalIdValid,
        // which comes from the caller and can be false while no inline error is set.
        terminalIdError.value?.let { err ->
            Text(err, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start=4.dp, top=2.dp))
        } ?: run {
            // Tampilkan warning jika tidak valid
            if (!terminalIdValid.value) {
                Text("Terminal id harus terdiri dari 2 karakter (A-Z atau 0-9)", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start=4.dp, top=2.dp))
            }
        }
        // Dropdown lokasi
        var lokasiExpanded by remember { mutableStateOf(false) }
        Box(modifier = Modifier.fillMaxWidth().padding(vertical=4.dp, horizontal=0.dp), contentAlignment = Alignment.TopStart) {
            CustomInput(
                lokasi.value, 
                onValueChange = { lokasi.value = it }, 
                label = "Pilih Lokasi", 
                readOnly = true, 
                modifier = Modifier.fillMaxWidth(), 
                supportingText = "Pilih lokasi toko", 
                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
            )
            // This overlay must come after the read-only input so it is drawn on top and receives
            // the tap that opens the menu.
            Box(modifier = Modifier.matchParentSize().clickable { lokasiExpanded = true })
            DropdownMenu(expanded = lokasiExpanded, onDismissRequest = { lokasiExpanded = false }) {
                // An empty list opens an empty menu. Only the name is stored, so two locations
                // with the same name cannot be told apart.
                lokasiList.value.forEach { loc ->
                    DropdownMenuItem(
                        text = { Text(loc.name) }, 
                        onClick = { 
                            lokasi.value = loc.name
                            lokasiExpanded = false 
                        }
                    )
                }
            }
        }
        // Dropdown tema
        var themeExpanded by remember { mutableStateOf(false) }
        Box(modifier = Modifier.fillMaxWidth().padding(vertical=4.dp, horizontal=0.dp), contentAlignment = Alignment.TopStart) {
            CustomInput(themeOption.value, onValueChange = { themeOption.value = it }, label = "Pilih Tema", readOnly = true, modifier = Modifier.fillMaxWidth(), supportingText = "Pilih tema tampilan aplikasi", trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) })
            Box(modifier = Modifier.matchParentSize().clickable { themeExpanded = true })
            DropdownMenu(expanded = themeExpanded, onDismissRequest = { themeExpanded = false }) {
                // These literal labels are what gets stored in themeOption, so code reading that
                // value must match them exactly.
                listOf("System", "Light", "Dark").forEach { theme ->
                    DropdownMenuItem(text = { Text(theme) }, onClick = { themeOption.value = theme; themeExpanded = false })
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // Primary Color
        Text("Warna Utama", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Medium)
        Row(modifier = Modifier.fillMaxWidth().padding(vertical=4.dp, horizontal=0.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The preview is read on every recomposition and not kept in local state. Picking a
            // colour only sets showColorPicker.
            val preview = sessionManager.primaryColor
            // Any hex parse failure, such as a non-hex character, falls back to the fixed
            // light-blue swatch instead of crashing composition.
            val color = try {
                val clean = preview.removePrefix("#")
                // OR-ing with 0xFF000000 forces full opacity, so "#1E88E5" becomes 0xFF1E88E5. An
                // eight-digit value keeps its low six digits, and its own alpha is always
                // overridden to FF.
                val value = clean.toLong(16) or 0xFF000000L
                Color(value)
            } catch (_: Throwable) { Color(0xFF4FC3F7) }
            Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(20.dp)).background(color))
            CustomOutlinedButton("Ganti Warna Utama", onClick = { showColorPicker.value = true }, semanticsDescription = "Buka pemilihan warna utama")
        }
        Spacer(Modifier.height(8.dp))
         // Style Option (Segmented Control)
         val isMat = styleVariant.value.lowercase() == "material"
         val isIos = styleVariant.value.lowercase() == "ios"
         val isGlass = styleVariant.value.lowercase() == "glass"
         
         Row(
             modifier = Modifier.fillMaxWidth(),
             verticalAlignment = Alignment.Top,
             horizontalArrangement = Arrangement.Start,
         ) {
             Text("Style", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Medium, modifier = Modifier.align(Alignment.CenterVertically))
             
             Spacer(Modifier.weight(1f))
             
             // Container Segmented Control
             Row(
                 modifier = Modifier
                     .fillMaxWidth()
                     .clip(RoundedCornerShape(CommonUiDimens.cornerSm))
                     .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f).compositeOver(MaterialTheme.colorScheme.surface))
                     .padding(3.dp),
                 horizontalArrangement = Arrangement.spacedBy(3.dp),
                 verticalAlignment = Alignment.Top
             ) {
                 // Tombol Material
                 Box(
                     modifier = Modifier
                         .weight(1f)
                         .clip(RoundedCornerShape(CommonUiDimens.cornerLg))
                         .background(if (isMat) MaterialTheme.colorScheme.primary else Color.Transparent)
                         .clickable { styleVariant.value = "material" }
                         .padding(8.dp),
                     contentAlignment = Alignment.Center
                 ) {
                     Text(
                         "Material",
                         color = if (isMat) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                         fontWeight = if (isMat) FontWeight.Bold else FontWeight.Normal,
                         style = MaterialTheme.typography.labelMedium
                     )
                 }
                 
                 // Tombol iOS
                 Box(
                     modifier = Modifier
                         .weight(1f)
                         .clip(RoundedCornerShape(CommonUiDimens.cornerLg))
                         .background(if (isIos) MaterialTheme.colorScheme.primary else Color.Transparent)
                         .clickable { styleVariant.value = "ios" }
                         .padding(8.dp),
                     contentAlignment = Alignment.Center
                 ) {
                     Text(
                         "iOS",
                         color = if (isIos) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                         fontWeight = if (isIos) FontWeight.Bold else FontWeight.Normal,
                         style = MaterialTheme.typography.labelMedium
                     )
                 }
                 
                 // Tombol Glass
                 Box(
                     modifier = Modifier
                         .weight(1f)
                         .clip(RoundedCornerShape(CommonUiDimens.cornerLg))
                         .background(if (isGlass) MaterialTheme.colorScheme.primary else Color.Transparent)
                         .clickable { styleVariant.value = "glass" }
                         .padding(8.dp),
                     contentAlignment = Alignment.Center
                 ) {
                     Text(
                         "Glass",
                         color = if (isGlass) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                         fontWeight = if (isGlass) FontWeight.Bold else FontWeight.Normal,
                         style = MaterialTheme.typography.labelMedium
                     )
                 }
             }
         }
    }

}
