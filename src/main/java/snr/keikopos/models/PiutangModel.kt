package snr.keikopos.models

/** A receivable payment (Penerimaan Piutang, table piutang_bayar) as the dashboard lists it. */
data class PiutangModel(val noTrx: String, val namaCustomer: String?, val bayar: Double)
