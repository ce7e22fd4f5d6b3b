/*
 * Formats an optional amount by handing it unchanged to formatCurrency.
 */
package snr.keikopos.feature.tools

import snr.keikopos.global.formatCurrency

object CurrencyHelper {
    fun format(value: Double?): String = formatCurrency(value)
}
