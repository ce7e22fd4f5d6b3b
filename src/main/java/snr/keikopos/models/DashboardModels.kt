package snr.keikopos.models

/** The dashboard's figures of one period (sales, costs, cash flow). */
data class DashboardModel(
    val omzet: Double = 0.0,
    val hpp: Double = 0.0,
    val biaya: Double = 0.0,
    val penukaranPoint: Double = 0.0,
    val jumlahTransaksi: Int = 0,
    val cashSales: Double = 0.0,
    val penerimaanPiutang: Double = 0.0,
    val beliCash: Double = 0.0,
    val bayarHutang: Double = 0.0,
    val nonTunai: Double = 0.0,
    val jualKredit: Double = 0.0
) {
    /**
     * For example, omzet 1000 with hpp 600 gives a gross profit of 400.
     */
    val labaKotor get() = omzet - hpp
    /**
     * Continuing the example, costs of 100 and points of 50 leave 250.
     */
    val labaBersih get() = labaKotor - biaya - penukaranPoint
}

/** An item's total stock (barang.stok). */
data class StockModel(val kode: String, val nama: String?, val satuan: String?, val stok: Double?)

