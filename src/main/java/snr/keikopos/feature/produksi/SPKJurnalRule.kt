package snr.keikopos.feature.produksi

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.JurnalDraft
import snr.keikopos.db.JurnalLine
import snr.keikopos.db.JurnalRule
import snr.keikopos.db.Pembukuan
import snr.keikopos.global.formatNumber
import snr.keikopos.shared.repository.ProductionOrderRepository

/**
 * Completed production orders, on the day each completed: the materials go from Persediaan into
 * Barang Dalam Proses, the overhead costs into it from their paying accounts (Kas when none), and
 * the whole cost comes out into Persediaan as finished goods.
 */
val spkJurnalRule = JurnalRule("SPK") { dari, sampai ->
    val db = DatabaseHelper.database
    ProductionOrderRepository().completed(dari, sampai).mapNotNull { spk ->
        val bahan = db.productionMaterialUseDao().totalBiaya(spk.noSpk)
        val overhead = db.productionOverheadCostDao().selectByNoSpk(spk.noSpk)
        val total = bahan + overhead.sumOf { it.biaya }
        // An order with no material and no overhead cost makes no journal.
        if (total == 0.0) return@mapNotNull null
        val bdp = Pembukuan.akun("Barang Dalam Proses")
        val persediaan = Pembukuan.akun("Persediaan")
        // Each pair debits and credits the same amount, so the draft balances. For example,
        // materials 100 with overheads 20 and 30 give a finished-goods pair of 150.
        val lines = listOf(JurnalLine(bdp, debit = bahan, keterangan = "Bahan"), JurnalLine(persediaan, kredit = bahan, keterangan = "Bahan")) +
            overhead.flatMap {
                listOf(JurnalLine(bdp, debit = it.biaya, keterangan = it.nama), JurnalLine(it.kodeAkunBayar ?: Pembukuan.akun("Kas"), kredit = it.biaya, keterangan = it.nama))
            } +
            listOf(JurnalLine(persediaan, debit = total, keterangan = "Barang jadi"), JurnalLine(bdp, kredit = total, keterangan = "Barang jadi"))
        // Dated on the completion day, or on the order date when no completion date is stored.
        JurnalDraft("SPK", spk.noSpk, spk.completedDate ?: spk.tanggal, "SPK ${spk.noSpk}: ${spk.kodeProduk} jadi ${formatNumber(spk.qtySelesai)}", lines)
    }
}
