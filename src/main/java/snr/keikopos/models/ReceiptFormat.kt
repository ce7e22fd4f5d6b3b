package snr.keikopos.models

/** How a receipt is laid out: POS roll, Medium (½ letter) or Wartel. */
enum class ReceiptFormat { POS, MEDIUM, WARTEL }
