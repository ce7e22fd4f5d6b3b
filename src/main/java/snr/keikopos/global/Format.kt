package snr.keikopos.global

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

// Indonesian notation: "." groups thousands, "," marks decimals.
private val idSymbols = DecimalFormatSymbols(Locale.forLanguageTag("id-ID"))

private fun format(pattern: String, value: Double): String = DecimalFormat(pattern, idSymbols).format(value)

private fun group(digits: String): String = digits.reversed().chunked(3).joinToString(".").reversed()

/** 15000.0 -> "15.000"; the callers put "Rp " in front themselves. */
fun formatCurrency(value: Double?): String = format("#,##0", value ?: 0.0)

/** 1234.5 -> "1.234,5" */
fun formatNumber(value: Double): String = format("#,##0.##", value)

fun formatGroupedNumber(value: Double): String = formatNumber(value)

fun formatThousandSeparator(value: Double): String = formatNumber(value)

/** Ungrouped, for fields that group only visually: 10000.0 -> "10000", 2.5 -> "2,5". */
fun formatDecimal(value: Double): String = format("0.##", value)

/** Regroups typed text: "50000" -> "50.000", "1234,5" -> "1.234,5". */
fun formatInputNumber(value: String): String {
    val digits = value.substringBefore(',').filter { it.isDigit() }
    if (digits.isEmpty() && ',' !in value) return ""
    val grouped = group(digits.trimStart('0').ifEmpty { "0" })
    return if (',' in value) grouped + "," + value.substringAfter(',').filter { it.isDigit() } else grouped
}

/** Shows the raw digits grouped by "."; the field value itself stays ungrouped. */
class ThousandSeparatorTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val n = raw.indexOfFirst { !it.isDigit() }.let { if (it < 0) raw.length else it }
        val dotsBefore = { offset: Int -> (1..minOf(offset, n - 1)).count { (n - it) % 3 == 0 } }
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int) = offset + dotsBefore(offset)
            override fun transformedToOriginal(offset: Int) =
                (0..raw.length).firstOrNull { it + dotsBefore(it) >= offset } ?: raw.length
        }
        return TransformedText(AnnotatedString(group(raw.substring(0, n)) + raw.substring(n)), mapping)
    }
}
