package snr.keikopos.models

/** A debt payment (Pembayaran Hutang, table hutang_bayar) as the dashboard lists it. */
data class HutangModel(val noTrx: String, val namaCustomer: String?, val namaSupplier: String?, val bayar: Double)
