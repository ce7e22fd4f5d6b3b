package snr.keikopos.feature.transaksi.resep

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Non-capturing icon lambdas used by ResepForm.kt, kept as shared
 * instances so they are allocated once and reused across recompositions.
 * The first is the "Tambah Obat" add icon; the second is the 18dp
 * error-tinted "Hapus" delete icon.
 */
@Suppress("KotlinRedundantDiagnosticSuppress", "unused")
object ComposableSingletonsResepForm {

        /**
         * The add icon has the "Tambah Obat" description, so screen readers announce it, and it
         * keeps the default icon size.
         */
        internal val tambahObatIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Default.AddCircle,
                    contentDescription = "Tambah Obat",
                    tint = MaterialTheme.colorScheme.primary
                )
        }

        /**
         * The delete icon is drawn at 18dp in the theme's error colour to mark a destructive
         * action, and is announced as "Hapus".
         */
        internal val hapusObatIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Hapus",
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.error
                )
        }

}
