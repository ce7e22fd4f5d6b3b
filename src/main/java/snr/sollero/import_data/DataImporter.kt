package snr.sollero.import_data

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.tools.nilaiKolom
import snr.keikopos.feature.tools.simpanImport

/** Brings Salesoft's master tables into the local ones, by kode (a saved kode is updated). */
class DataImporter {
    /** Rows written per table, and the source rows refused for an empty kode. */
    data class ImportResult(val barang: Int, val customer: Int, val supplier: Int, val ditolak: Int)

    /** A Salesoft table, its local table and which source column fills which local one. */
    class Peta(val sumber: String, val tabel: String, val kolom: Map<String, String>)

    /**
     * runImport reads the results by position, so this order must stay Barang, Customer, Supplier.
     */
    val peta = listOf(
        Peta(
            "Barang", "barang", mapOf(
                "Kode" to "kode", "Nama" to "nama", "Jenis" to "jenis", "Satuan" to "satuan",
                "HargaBeli" to "hargaBeli", "HargaJual" to "harga", "Stok" to "stok"
            )
        ),
        Peta("Customer", "customer", mapOf("Kode" to "kode", "Nama" to "nama", "Alamat" to "alamat", "Telepon" to "telepon")),
        Peta("Supplier", "supplier", mapOf("Kode" to "kode", "Nama" to "nama", "Alamat" to "alamat", "Telepon" to "telepon"))
    )

    /** Writes the source [rows] of one table; answers (rows written, rows refused). */
    fun simpan(peta: Peta, rows: List<Map<String, Any?>>): Pair<Int, Int> {
        /**
         * Each local column takes its source column through nilaiKolom. A source column the row
         * lacks is passed in as null.
         */
        val lokal = rows.map { row -> peta.kolom.entries.associate { (dari, ke) -> ke to nilaiKolom(ke, row[dari]) } }
        /**
         * Only a kode equal to the empty string is refused. Those rows count as ditolak and are
         * not written.
         */
        val (dengan, tanpa) = lokal.partition { it["kode"] != "" }
        /**
         * New and updated rows both count as written.
         */
        val (baru, diupdate) = simpanImport(peta.tabel, dengan)
        return baru + diupdate to tanpa.size
    }
}

fun runImport(importer: DataImporter, reader: SqlServerReader, statusMsg: MutableState<String>): DataImporter.ImportResult {
    // Tables are imported one after another, and the status shows the current one.
    val hasil = importer.peta.map { peta ->
        statusMsg.value = "Mengimpor ${peta.sumber}..."
        importer.simpan(peta, reader.baca(peta.sumber, peta.kolom.keys.toList()))
    }
    // Refused rows are summed over all three tables.
    return DataImporter.ImportResult(hasil[0].first, hasil[1].first, hasil[2].first, hasil.sumOf { it.second })
}
