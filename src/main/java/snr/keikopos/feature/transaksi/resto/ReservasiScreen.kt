/*
 * Keeps each table's status in step with its open reservations, and shows the reservation list,
 * where a still-open row can be closed as arrived or cancelled. ReservasiScreen gives a reservasi
 * table definition to MasterTableScreen and runs syncStatusMeja after every save. The row buttons
 * call tutupReservasi, bump a counter that rebuilds the list, and show a snackbar naming the freed
 * table.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.master.FieldType
import snr.keikopos.feature.master.MasterField
import snr.keikopos.feature.master.MasterTable
import snr.keikopos.feature.master.MasterTableScreen
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.orangeMaterial

/**
 * A getter, so every use reads DatabaseHelper.database again instead of keeping one reference.
 */
private val db get() = DatabaseHelper.database

/** A table with an open reservation shows RESERVASI (unless it is in use); one without goes back to KOSONG. */
fun syncStatusMeja() = db.transaction {
    // First pass: a table marked RESERVASI with no open reservation left goes back to KOSONG.
    // Tables in any other status, such as TERISI, are untouched.
    db.update("UPDATE meja SET status = 'KOSONG' WHERE status = 'RESERVASI' AND nomor NOT IN (SELECT nomorMeja FROM reservasi WHERE status = 'RESERVASI')")
    // Second pass: only a free table (KOSONG, empty, or null through COALESCE) becomes RESERVASI,
    // so a table in use keeps its status. Because the first pass skips tables with open
    // reservations, a table is never flipped to KOSONG and straight back.
    db.update(
        "UPDATE meja SET status = 'RESERVASI' WHERE COALESCE(status, 'KOSONG') IN ('KOSONG', '') " +
            "AND nomor IN (SELECT nomorMeja FROM reservasi WHERE status = 'RESERVASI')"
    )
}

/** Closes a reservation as DATANG (the guest arrived) or BATAL; its table is freed. */
fun tutupReservasi(id: Any?, status: String) = db.transaction {
    // The status must be written before the sync, so that the sync's subquery no longer counts
    // this reservation as open and can free its table.
    db.update("UPDATE reservasi SET status = ? WHERE id = ?", status, id)
    syncStatusMeja()
}

@Composable
fun ReservasiScreen(onDone: () -> Unit) {
    val host = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var versi by remember { mutableIntStateOf(0) }
    // Built once per screen. The table choice lists every meja number, in order.
    val table = remember {
        MasterTable(
            "reservasi", listOf(
                MasterField("nama", "Nama", required = true),
                MasterField("telepon", "Telepon"),
                MasterField("tanggal", "Tanggal (yyyy-MM-dd)", required = true),
                MasterField("jam", "Jam"),
                MasterField("jumlahOrang", "Jumlah Orang", type = FieldType.Number),
                MasterField("nomorMeja", "Meja", required = true, type = FieldType.Choice, optionsSql = "SELECT nomor FROM meja ORDER BY nomor")
            )
        )
    }
    // The shared close step for both buttons. The snackbar runs in a coroutine so the click
    // returns at once, and the trailing Unit gives the lambda a Unit result.
    val tutup = { row: Map<String, Any?>, status: String, pesan: String ->
        tutupReservasi(row["id"], status)
        versi++
        scope.launch { host.showSnackbar("$pesan: meja ${row["nomorMeja"]} kosong") }
        Unit
    }
    Box(Modifier.fillMaxSize()) {
        key(versi) {
            MasterTableScreen(
                "Reservasi", table, onDone,
                onSaved = { syncStatusMeja() },
                actions = ComposableSingletonsReservasiScreen.reservasiHelpAction
            ) { row ->
                if (row["status"] == "RESERVASI") {
                    CustomOutlinedButton("Datang", { tutup(row, "DATANG", "Tamu datang") })
                    CustomOutlinedButton("Batal", { tutup(row, "BATAL", "Reservasi dibatalkan") }, containerColor = errorSoft)
                } else {
                    // A closed row shows its status as a badge; a null status would read "null".
                    BadgeBox(row["status"].toString(), orangeMaterial)
                }
            }
        }
        // Placed outside the key block, so a snackbar that is showing survives the rebuild that
        // versi triggers.
        SnackbarHost(host, Modifier.align(Alignment.BottomCenter), snackbar = ComposableSingletonsReservasiScreen.reservasiSnackbar)
    }
}
