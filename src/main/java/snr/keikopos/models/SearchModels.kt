package snr.keikopos.models

/** A supplier as the search lists hand it on. */
data class SupplierModel(val kode: String, val nama: String)

/** A customer as the search lists hand it on. */
data class CustomerModel(
    val kode: String,
    val nama: String,
    val alamat: String? = null,
    val telepon: String? = null,
    val point: Double? = 0.0,
    val saldo: Double = 0.0,
    val id: Int = 0
)

/** An item row of the search lists and the menu grids. */
data class v_BarangModel(
    val kode: String,
    val nama: String? = null,
    val harga: Double? = null,
    val stok: Double? = null,
    val jenis: String? = null,
    val satuan: String? = null,
    val hargaBeli: Double = 0.0,
    val id: Int = 0
)
