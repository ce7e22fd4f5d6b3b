package snr.keikopos.util

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object DateTimeUtils {
    /** Local time as "yyyy-MM-dd HH:mm:ss"; take(10) gives the date. */
    val currentDateTimeString: String
        get() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
}

enum class DateFilter { TODAY, YESTERDAY, THIS_WEEK, THIS_MONTH, LAST_MONTH, YTD, NONE }

data class DateRange(val from: String, val to: String)

/** Period labels of the report filters; "Current Date" and the custom ranges set no dates. */
fun mapLabelToDateFilter(label: String): DateFilter = when (label) {
    "Hari Ini" -> DateFilter.TODAY
    "Kemarin" -> DateFilter.YESTERDAY
    "Minggu Ini" -> DateFilter.THIS_WEEK
    "Bulan Ini", "MTD" -> DateFilter.THIS_MONTH
    "Bulan Lalu" -> DateFilter.LAST_MONTH
    "YTD" -> DateFilter.YTD
    else -> DateFilter.NONE
}

/** Weeks start on Monday; NONE gives empty bounds. */
fun resolveDateRange(filter: DateFilter, today: LocalDate): DateRange {
    val firstOfMonth = LocalDate(today.year, today.month, 1)
    val (from, to) = when (filter) {
        DateFilter.TODAY -> today to today
        DateFilter.YESTERDAY -> today.minus(1, DateTimeUnit.DAY).let { it to it }
        DateFilter.THIS_WEEK -> today.minus(today.dayOfWeek.isoDayNumber - 1, DateTimeUnit.DAY) to today
        DateFilter.THIS_MONTH -> firstOfMonth to today
        DateFilter.LAST_MONTH -> firstOfMonth.minus(1, DateTimeUnit.MONTH) to firstOfMonth.minus(1, DateTimeUnit.DAY)
        DateFilter.YTD -> LocalDate(today.year, 1, 1) to today
        DateFilter.NONE -> return DateRange("", "")
    }
    return DateRange(from.toString(), to.toString())
}
