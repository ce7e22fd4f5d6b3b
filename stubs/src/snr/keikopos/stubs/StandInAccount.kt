package snr.keikopos.stubs

// Stand-in for the outside account/billing service: it always answers the unpaid (free) plan,
// which allows 100 sales a month; only a test's own call to `answer` changes what it says.

data class Paket(val nama: String, val lunas: Boolean, val maksPenjualanBulanan: Int)

object StandInAccount {
    val unpaid = Paket("FREE", lunas = false, maksPenjualanBulanan = 100)

    var paket: Paket = unpaid
        private set

    fun answer(p: Paket) { paket = p }
}
