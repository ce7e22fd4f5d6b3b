/*
 * Declares the cash and account documents as Dokumen values, each built from shared field helpers
 * and, for most, a journal lambda that turns one saved row into balanced lines. The payment
 * documents write through a Faktur: apply lowers an invoice's rest and the party's balance, and
 * undo adds them back. Supplier advances are checked against their use by cekUangMuka. A cleared
 * giro saves a payment document under its own number, and its undo deletes that payment. kasRules
 * keeps the journal rules of every document here except the giro.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.JurnalLine
import snr.keikopos.db.Pembukuan
import snr.keikopos.feature.master.FieldType
import snr.keikopos.feature.master.MasterField

/**
 * IFNULL keeps accounts whose tipe is NULL, which a plain tipe <> 'Header' would drop.
 */
private const val AKUN_SQL = "SELECT kode FROM akun WHERE IFNULL(tipe, '') <> 'Header' ORDER BY kode"
/**
 * Not required, so a blank cash account falls back to the Connected Account Kas through akunKas.
 */
private val AKUN_KAS = MasterField(
    "kodeAkun", "Akun Kas/Bank", type = FieldType.Choice,
    optionsSql = "SELECT kode FROM akun WHERE kategori = 'Aset' AND IFNULL(tipe, '') <> 'Header' ORDER BY kode"
)
private val KETERANGAN = MasterField("keterangan", "Keterangan")
private fun angka(column: String, label: String) = MasterField(column, label, required = true, type = FieldType.Number)
/**
 * The extra args are passed on as optionsArgs; in this file they are always column names of the
 * same document.
 */
private fun pilih(column: String, label: String, sql: String, vararg args: String) =
    MasterField(column, label, required = true, type = FieldType.Choice, optionsSql = sql, optionsArgs = args.toList())
private fun pilihan(column: String, label: String, vararg options: String) =
    MasterField(column, label, required = true, type = FieldType.Choice, options = options.toList())
private val CUSTOMER = pilih("kodeCustomer", "Customer", "SELECT kode FROM customer ORDER BY kode")
private val SUPPLIER = pilih("kodeSupplier", "Supplier", "SELECT kode FROM supplier ORDER BY kode")

val PIUTANG = Faktur("jual_head", "sisaPiutang", "kodeCustomer", "piutang", "customer")
val HUTANG = Faktur("beli_head", "sisaHutang", "kodeSupplier", "hutang", "supplier")

private fun kas(jenis: String, title: String, prefix: String) = Dokumen(
    title, "kas", prefix,
    listOf(AKUN_KAS, angka("jumlah", "Jumlah"), pilih("kodeAkunLawan", "Akun Lawan", AKUN_SQL), KETERANGAN),
    listOf("keterangan", "jumlah"), jenis = jenis
) {
    // Kas Masuk debits the cash account and credits the counter account, and Kas Keluar does the
    // reverse. A Kas Keluar of 250,000 to account 6-100 gives debit 6-100 250,000 and credit cash
    // 250,000.
    if (jenis == "MASUK") pasangan(it.akunKas(), it.teks("kodeAkunLawan"), it.angka("jumlah"))
    else pasangan(it.teks("kodeAkunLawan"), it.akunKas(), it.angka("jumlah"))
}

val KAS_MASUK = kas("MASUK", "Kas Masuk", "KM")
val KAS_KELUAR = kas("KELUAR", "Kas Keluar", "KK")

val BIAYA_OPERASIONAL = Dokumen(
    "Biaya Operasional", "biaya_operasional", "BO",
    listOf(pilih("kodeBiaya", "Biaya", "SELECT kode FROM biaya ORDER BY kode"), angka("jumlah", "Jumlah"), AKUN_KAS, KETERANGAN),
    listOf("namaBiaya", "jumlah"), pihak = "kodeBiaya" to "biaya"
) {
    // The expense account comes from the chosen biaya's kodeAkun; a missing or blank one falls
    // back to the Connected Account Biaya.
    val akunBiaya = DatabaseHelper.database.query("SELECT kodeAkun FROM biaya WHERE kode = ?", it.teks("kodeBiaya")) { rs -> rs.getString(1) }
        .firstOrNull()?.takeIf(String::isNotBlank) ?: Pembukuan.akun("Biaya")
    pasangan(akunBiaya, it.akunKas(), it.angka("jumlah"))
}

/**
 * Dokumen.save runs undo on the old row before apply on the new one. Editing a receipt from 300 to
 * 200 therefore adds 300 back and takes 200 off, leaving the invoice lowered by 200 in total.
 */
val PENERIMAAN_PIUTANG = Dokumen(
    "Penerimaan Piutang", "piutang_bayar", "PP",
    listOf(
        CUSTOMER,
        pilih("noFaktur", "No. Penjualan", "SELECT noTrx FROM jual_head WHERE sisaPiutang > 0 AND kodeCustomer = ? ORDER BY tanggal", "kodeCustomer"),
        angka("bayar", "Bayar"), AKUN_KAS, KETERANGAN
    ),
    listOf("namaCustomer", "noFaktur", "bayar"), "bayar", "kodeCustomer" to "customer",
    apply = { PIUTANG.bayar(it.teks("noFaktur"), it.teks("kodeCustomer"), it.angka("bayar")) },
    undo = { PIUTANG.bayar(it.teks("noFaktur"), it.teks("kodeCustomer"), -it.angka("bayar")) }
) { pasangan(it.akunKas(), Pembukuan.akun("Piutang Usaha"), it.angka("bayar")) }

/** What is left of a supplier's advances after the debt payments that used them; refused below zero. */
private fun cekUangMuka(kodeSupplier: String) {
    // All advances recorded for the supplier minus all advance amounts its debt payments used:
    // advances of 1,000 and payments using 600 and 300 leave 100.
    val sisa = DatabaseHelper.database.query(
        "SELECT (SELECT IFNULL(SUM(jumlah), 0) FROM uang_muka_supplier WHERE kodeSupplier = ?) - " +
            "(SELECT IFNULL(SUM(uangMuka), 0) FROM hutang_bayar WHERE kodeSupplier = ?)", kodeSupplier, kodeSupplier
    ) { it.getDouble(1) }.first()
    // The small negative tolerance lets rounding differences pass; a real shortfall throws,
    // refusing the save or delete that called it.
    require(sisa > -0.005) { "Uang muka supplier $kodeSupplier tidak cukup" }
}

/**
 * apply runs after the row is written, so the uangMuka check already counts this payment's own use
 * of the advance.
 */
val PEMBAYARAN_HUTANG = Dokumen(
    "Pembayaran Hutang", "hutang_bayar", "PH",
    listOf(
        SUPPLIER,
        pilih("noFaktur", "No. Pembelian", "SELECT noTrx FROM beli_head WHERE sisaHutang > 0 AND kodeSupplier = ? ORDER BY tanggal", "kodeSupplier"),
        angka("bayar", "Bayar"), MasterField("uangMuka", "Pakai Uang Muka", type = FieldType.Number), AKUN_KAS, KETERANGAN
    ),
    listOf("namaSupplier", "noFaktur", "bayar"), "bayar", "kodeSupplier" to "supplier",
    apply = {
        require(it.angka("uangMuka") in 0.0..it.angka("bayar")) { "Uang muka melebihi pembayaran" }
        HUTANG.bayar(it.teks("noFaktur"), it.teks("kodeSupplier"), it.angka("bayar"))
        cekUangMuka(it.teks("kodeSupplier"))
    },
    undo = { HUTANG.bayar(it.teks("noFaktur"), it.teks("kodeSupplier"), -it.angka("bayar")) }
) {
    // Hutang Usaha is debited the whole payment, and the cash account is credited only the part
    // the advance does not cover. A bayar of 1,000 with uangMuka 400 credits cash 600 and Uang
    // Muka Supplier 400.
    listOf(
        JurnalLine(Pembukuan.akun("Hutang Usaha"), debit = it.angka("bayar")),
        JurnalLine(it.akunKas(), kredit = it.angka("bayar") - it.angka("uangMuka"))
    ) + if (it.angka("uangMuka") > 0) listOf(JurnalLine(Pembukuan.akun("Uang Muka Supplier"), kredit = it.angka("uangMuka"))) else emptyList()
}

/**
 * apply and undo both only recheck the balance, so lowering or deleting an advance that payments
 * have already used is refused.
 */
val UANG_MUKA_SUPPLIER = Dokumen(
    "Uang Muka Supplier", "uang_muka_supplier", "UM",
    listOf(SUPPLIER, angka("jumlah", "Jumlah"), AKUN_KAS, KETERANGAN),
    listOf("namaSupplier", "jumlah"), pihak = "kodeSupplier" to "supplier",
    apply = { cekUangMuka(it.teks("kodeSupplier")) },
    undo = { cekUangMuka(it.teks("kodeSupplier")) }
) { pasangan(Pembukuan.akun("Uang Muka Supplier"), it.akunKas(), it.angka("jumlah")) }

/** A cleared giro pays what it was for: a receipt of a received giro, a debt payment of an issued one, under the giro's number. */
private fun pelunasanGiro(giro: Map<String, Any?>) = if (giro.teks("jenis") == "TERIMA") PENERIMAAN_PIUTANG else PEMBAYARAN_HUTANG

/**
 * There is no journal lambda, so the rule is null. The party and invoice choices use UNION ALL
 * branches guarded by jenis, so TERIMA lists only customers and sales, and KELUAR only suppliers
 * and purchases.
 */
val BILYET_GIRO = Dokumen(
    "Bilyet Giro", "bilyet_giro", "BG",
    listOf(
        pilihan("jenis", "Jenis", "TERIMA", "KELUAR"),
        MasterField("noGiro", "No. Giro", required = true),
        MasterField("bank", "Bank"),
        pilih("kode", "Customer/Supplier", "SELECT kode FROM customer WHERE ? = 'TERIMA' UNION ALL SELECT kode FROM supplier WHERE ? = 'KELUAR'", "jenis", "jenis"),
        pilih(
            "noFaktur", "Untuk Faktur",
            "SELECT noTrx FROM jual_head WHERE sisaPiutang > 0 AND kodeCustomer = ? AND ? = 'TERIMA' " +
                "UNION ALL SELECT noTrx FROM beli_head WHERE sisaHutang > 0 AND kodeSupplier = ? AND ? = 'KELUAR'",
            "kode", "jenis", "kode", "jenis"
        ),
        angka("jumlah", "Jumlah"),
        MasterField("jatuhTempo", "Jatuh Tempo"),
        pilihan("status", "Status", "OPEN", "CAIR", "TOLAK"),
        AKUN_KAS, KETERANGAN
    ),
    listOf("noGiro", "kode", "jatuhTempo", "status", "jumlah"),
    defaults = mapOf("jenis" to "TERIMA", "status" to "OPEN"),
    apply = { giro ->
        if (giro.teks("status") == "CAIR") {
            // On CAIR the giro saves a receipt or a debt payment with the giro's noTrx, dated at
            // jatuhTempo or else at the giro's date. That payment goes through its own period,
            // party and invoice checks, and undo later finds it by the same noTrx and deletes it.
            val pihak = if (giro.teks("jenis") == "TERIMA") "kodeCustomer" else "kodeSupplier"
            pelunasanGiro(giro).save(
                null, mapOf(
                    "noTrx" to giro.teks("noTrx"), "tanggal" to giro.teks("jatuhTempo").ifBlank { giro.teks("tanggal") },
                    pihak to giro.teks("kode"), "noFaktur" to giro.teks("noFaktur"), "bayar" to giro.angka("jumlah"),
                    "kodeAkun" to giro.teks("kodeAkun"), "keterangan" to "Giro ${giro.teks("noGiro")}"
                )
            )
        }
    },
    undo = { giro -> pelunasanGiro(giro).let { d -> d.rows().firstOrNull { it["noTrx"] == giro["noTrx"] }?.let(d::delete) } }
)

/**
 * There is no apply or undo; the shipping cost is journaled to the Connected Account Biaya against
 * the cash account.
 */
val EXPEDISI = Dokumen(
    "Expedisi", "expedisi", "EX",
    listOf(
        pilihan("jenis", "Untuk", "JUAL", "BELI"),
        pilih("noFaktur", "No. Faktur", "SELECT noTrx FROM jual_head WHERE ? = 'JUAL' UNION ALL SELECT noTrx FROM beli_head WHERE ? = 'BELI'", "jenis", "jenis"),
        MasterField("namaExpedisi", "Expedisi", required = true),
        MasterField("noResi", "No. Resi"),
        angka("biaya", "Biaya Kirim"), AKUN_KAS,
        pilihan("status", "Status", "PROSES", "DIKIRIM", "DITERIMA"),
        KETERANGAN
    ),
    listOf("namaExpedisi", "noFaktur", "status", "biaya"), "biaya",
    defaults = mapOf("jenis" to "JUAL", "status" to "PROSES")
) { pasangan(Pembukuan.akun("Biaya"), it.akunKas(), it.angka("biaya")) }

/** The journal rules of these documents (Proses Jurnal); a giro is journaled through the payment its clearing makes. */
val kasRules = listOf(KAS_MASUK, KAS_KELUAR, BIAYA_OPERASIONAL, PENERIMAAN_PIUTANG, PEMBAYARAN_HUTANG, UANG_MUKA_SUPPLIER, EXPEDISI)
    .mapNotNull { it.rule }
