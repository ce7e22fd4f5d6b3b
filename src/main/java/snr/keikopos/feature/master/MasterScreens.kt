/*
 * Defines the plain master screens, each a MasterTableScreen over one table described by a
 * remembered MasterTable, plus shared field definitions and the list of access keys. Remembering
 * the description keeps the screen's row state, which is keyed on it, across recompositions.
 * Choice fields fill from fixed options or from a query, such as levels from hak_akses and account
 * codes from akun.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper

/**
 * Shared fields reused by several masters; nama takes whether it is required, since Jenis leaves
 * it optional.
 */
internal val KODE = MasterField("kode", "Kode", required = true)
internal fun nama(required: Boolean = true) = MasterField("nama", "Nama", required = required)
internal val ALAMAT = MasterField("alamat", "Alamat")
internal val TELEPON = MasterField("telepon", "Telepon")
/**
 * Account codes offered to the cost master's account field, in code order.
 */
private const val AKUN_SQL = "SELECT kode FROM akun ORDER BY kode"

/** Every key that `hasPermission` is asked for across the program. */
val HAK_AKSES_KEYS = listOf(
    "Barang", "Jenis", "BOM", "Customer", "Supplier", "Rekanan", "Perusahaan", "Lokasi", "Users", "Akses",
    "EDC", "Biaya", "CoA", "ConnectedAccount", "Setting", "KelolaDB", "ExportImport", "SyncData", "PrinterTest",
    "LapPenjualan", "LapPembelian", "LapStok", "LapKeuangan", "LapPajak", "LapKasir", "LapProduksi", "HitungKas", "EDITING",
    "Penjualan", "OrderResto", "Pembelian", "ReturJual", "ReturBeli", "UangMukaSupplier", "Expedisi", "BilyetGiro", "BiayaOperasional", "KasKeluar", "KasMasuk", "PenerimaanPiutang", "PembayaranHutang", "TransferStock", "StockOpname", "JurnalTransaksi", "ProsesJurnal", "StockUsage", "Reservasi", "SPK"
)

/**
 * Jenis rows need only a kode; the name may stay empty.
 */
@Composable
fun JenisScreen(onBack: () -> Unit) =
    MasterTableScreen("Jenis", remember { MasterTable("jenis", listOf(KODE, nama(false))) }, onBack)

/** `showTopBar = false` when the sale screen shows it in its own sheet. */
@Composable
fun CustomerScreen(onBack: () -> Unit, showTopBar: Boolean = true) = MasterTableScreen(
    "Customer",
    remember { MasterTable("customer", listOf(KODE, nama(), ALAMAT, TELEPON, MasterField("point", "Point", type = FieldType.Number), MasterField("tipe", "Tipe Customer"))) },
    onBack,
    showTopBar = showTopBar
)

@Composable
fun SupplierScreen(onBack: () -> Unit) = MasterTableScreen(
    "Supplier",
    remember { MasterTable("supplier", listOf(KODE, nama(), MasterField("namaToko", "Nama Toko"), ALAMAT, TELEPON)) },
    onBack
)

@Composable
fun LokasiScreen(onBack: () -> Unit) =
    MasterTableScreen("Lokasi", remember { MasterTable("lokasi", listOf(KODE, nama())) }, onBack)

/**
 * Password is masked in the form and kept out of the list. Level offers only the levels already
 * saved in hak_akses, so a level has to exist there before a user can get it.
 */
@Composable
fun UserScreen(onBack: () -> Unit) = MasterTableScreen(
    "User",
    remember {
        MasterTable(
            "users", listOf(
                MasterField("userId", "ID User", required = true),
                MasterField("userName", "Username", required = true),
                MasterField("password", "Password", required = true, type = FieldType.Password),
                MasterField("level", "Level", required = true, type = FieldType.Choice, optionsSql = "SELECT level FROM hak_akses ORDER BY level")
            )
        )
    },
    onBack
)

@Composable
fun HakAksesScreen(onBack: () -> Unit) = MasterTableScreen(
    "Hak Akses",
    remember {
        // Akses is saved as the chosen keys of HAK_AKSES_KEYS joined by commas. Being a
        // multi-choice field, it is left out of the list.
        MasterTable(
            "hak_akses", listOf(
                MasterField("level", "Level", required = true),
                MasterField("akses", "Akses", type = FieldType.MultiChoice, options = HAK_AKSES_KEYS)
            )
        )
    },
    onBack
)

@Composable
fun EDCScreen(onBack: () -> Unit) =
    MasterTableScreen("EDC", remember { MasterTable("edc", listOf(KODE, nama(), MasterField("bank", "Bank"))) }, onBack)

@Composable
fun BiayaScreen(onBack: () -> Unit) = MasterTableScreen(
    "Biaya",
    remember { MasterTable("biaya", listOf(KODE, nama(), MasterField("kodeAkun", "Akun", type = FieldType.Choice, optionsSql = AKUN_SQL))) },
    onBack
)

@Composable
fun MejaScreen(onBack: () -> Unit) = MasterTableScreen(
    "Meja",
    remember {
        // Status is limited to the three fixed values; Kapasitas is saved as a number.
        MasterTable(
            "meja", listOf(
                MasterField("nomor", "Nomor Meja", required = true),
                MasterField("kapasitas", "Kapasitas", type = FieldType.Number),
                MasterField("status", "Status", type = FieldType.Choice, options = listOf("KOSONG", "TERISI", "RESERVASI"))
            )
        )
    },
    onBack
)

/** The company profile: one row, edited; saving refreshes the signed-in session's company. */
@Composable
fun PerusahaanScreen(onBack: () -> Unit) = MasterTableScreen(
    "Perusahaan",
    remember {
        // With singleRow there is no Tambah and no Hapus, so the screen only edits the row the
        // table already holds.
        MasterTable(
            "perusahaan", listOf(
                nama(), ALAMAT, TELEPON,
                MasterField("tipeUsaha", "Tipe Usaha", type = FieldType.Choice, options = listOf("RETAIL", "TOKO", "APOTEK", "MANUFAKTUR", "F&B"))
            )
        )
    },
    onBack,
    singleRow = true,
    onSaved = {
        SessionManager.getInstance().currentPerusahaan = DatabaseHelper.database.perusahaanDao().get()
    }
)
