package snr.keikopos.models

/** An operating expense (Biaya Operasional, table biaya_operasional) as the dashboard lists it. */
data class BiayaOperasionalModel(val namaBiaya: String?, val noTrx: String?, val jumlah: Double)
