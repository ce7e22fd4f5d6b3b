package snr.keikopos.db

/**
 * Stock per item, location, unit and batch: the one place every transaction moves it, inside the
 * transaction's own database transaction. `barang.stok` stays the item's total over all rows.
 */
object Stok {
    private val db get() = DatabaseHelper.database

    /**
     * Adds [qty] (negative to take out) to the stock of this item at this location, unit and batch;
     * [sumber] names the document for the mutation report.
     */
    fun move(kodeBarang: String, kodeLokasi: String, qty: Double, unit: String = "", noBatch: String = "", expired: String? = null, sumber: String = "") {
        // Inside a document's transaction this joins it, so the log row, the stock row and
        // barang.stok roll back with the document.
        db.transaction {
            // Logged first, in local time with whole seconds and a space between date and time.
            db.update(
                "INSERT INTO stok_mutasi (tanggal, kodeBarang, kodeLokasi, unit, noBatch, qty, sumber) VALUES (?, ?, ?, ?, ?, ?, ?)",
                java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '), kodeBarang, kodeLokasi, unit, noBatch, qty, sumber
            )
            // Makes an empty row the first time; ON CONFLICT needs a unique key over these four
            // columns. Expiry is set here only for a new row.
            db.update(
                "INSERT INTO stok (kodeBarang, kodeLokasi, unit, noBatch, expired, qty) VALUES (?, ?, ?, ?, ?, 0) " +
                    "ON CONFLICT (kodeBarang, kodeLokasi, unit, noBatch) DO NOTHING",
                kodeBarang, kodeLokasi, unit, noBatch, expired
            )
            // A null expired keeps the stored one.
            db.update(
                "UPDATE stok SET qty = qty + ?, expired = COALESCE(?, expired) WHERE kodeBarang = ? AND kodeLokasi = ? AND unit = ? AND noBatch = ?",
                qty, expired, kodeBarang, kodeLokasi, unit, noBatch
            )
            // Recomputed from every row of the item, over all locations, units and batches.
            db.update("UPDATE barang SET stok = (SELECT COALESCE(SUM(qty), 0) FROM stok WHERE kodeBarang = ?) WHERE kode = ?", kodeBarang, kodeBarang)
        }
    }

    /** Takes [qty] out, refused with "Stok <kode> tidak cukup" when the rows asked for hold less. */
    fun take(kodeBarang: String, kodeLokasi: String, qty: Double, unit: String = "", noBatch: String = "", sumber: String = "") {
        // Unit and batch are matched as given, not as wildcards; only a null in qty takes every
        // value.
        val ada = qty(kodeBarang, kodeLokasi, unit, noBatch)
        // A shortage throws IllegalArgumentException before anything moves.
        require(ada >= qty) { "Stok $kodeBarang tidak cukup (ada ${formatQty(ada)}, diminta ${formatQty(qty)})" }
        move(kodeBarang, kodeLokasi, -qty, unit, noBatch, sumber = sumber)
    }

    /** The stock held; a null filter takes every value of that column. */
    fun qty(kodeBarang: String, kodeLokasi: String? = null, unit: String? = null, noBatch: String? = null): Double =
        db.query(
            "SELECT COALESCE(SUM(qty), 0) FROM stok WHERE kodeBarang = ? AND (? IS NULL OR kodeLokasi = ?) " +
                "AND (? IS NULL OR unit = ?) AND (? IS NULL OR noBatch = ?)",
            kodeBarang, kodeLokasi, kodeLokasi, unit, unit, noBatch, noBatch
        ) { it.getDouble(1) }.first()

    /** The batches of an item at a location with their expiry and qty, oldest expiry first. */
    fun batches(kodeBarang: String, kodeLokasi: String? = null): List<StokRow> =
        db.query(
            "SELECT kodeBarang, kodeLokasi, unit, noBatch, expired, qty FROM stok WHERE kodeBarang = ? AND noBatch <> '' " +
                "AND (? IS NULL OR kodeLokasi = ?) ORDER BY expired",
            kodeBarang, kodeLokasi, kodeLokasi
        ) { StokRow(it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getString(5), it.getDouble(6)) }

    /**
     * Whole numbers print without ".0": 3.0 gives "3", 2.5 stays "2.5".
     */
    private fun formatQty(v: Double) = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
}

/**
 * expired is null for a row never given one; batches lists those first, as SQLite sorts null
 * before every value.
 */
data class StokRow(val kodeBarang: String, val kodeLokasi: String, val unit: String, val noBatch: String, val expired: String?, val qty: Double)
