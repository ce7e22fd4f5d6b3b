package snr.keikopos.util

import kotlinx.datetime.LocalDate
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.minus
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Local time, with no zone.
 */
object DateTimeUtils {
    /** Local time as "yyyy-MM-dd HH:mm:ss"; take(10) gives the date. */
    val currentDateTimeString: String
        get() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
}

/**
 * NONE means no date bounds.
 */
enum class DateFilter { TODAY, YESTERDAY, THIS_WEEK, THIS_MONTH, LAST_MONTH, YTD, NONE }

/**
 * ISO yyyy-MM-dd strings, both ends inclusive; empty strings under NONE.
 */
data class DateRange(val from: String, val to: String)

/** Period labels of the report filters; "Current Date" and the custom ranges set no dates. */
fun mapLabelToDateFilter(label: String): DateFilter = when (label) {
    "Hari Ini" -> DateFilter.TODAY
    "Kemarin" -> DateFilter.YESTERDAY
    "Minggu Ini" -> DateFilter.THIS_WEEK
    // Month to date, the same as the accounting MTD option.
    "Bulan Ini", "MTD" -> DateFilter.THIS_MONTH
    "Bulan Lalu" -> DateFilter.LAST_MONTH
    "YTD" -> DateFilter.YTD
    else -> DateFilter.NONE
}

/** Weeks start on Monday; NONE gives empty bounds. */
fun resolveDateRange(filter: DateFilter, today: LocalDate): DateRange = when (filter) {
    DateFilter.TODAY -> {
        // Today only: both bounds are the same ISO date.
        DateRange(today.toString(), today.toString())
    }
    DateFilter.YESTERDAY -> {
        // Both ends are set to yesterday, so the range covers
        // exactly one day.
        val dari = today.minus(kotlinx.datetime.DatePeriod(days = 1))
        DateRange(dari.toString(), dari.toString())
    }
    DateFilter.THIS_WEEK -> {
        // isoDayNumber runs from Monday = 1 to Sunday = 7, so the
        // week always starts on Monday. A Wednesday (3) steps back
        // 2 days, and a Monday steps back 0 days, giving a one-day
        // range.
        val dayOfWeek = today.dayOfWeek.isoDayNumber
        val dari = today.minus(kotlinx.datetime.DatePeriod(days = dayOfWeek - 1))
        // A Sunday (7) steps back 6 days to Monday.
        DateRange(dari.toString(), today.toString())
    }
    DateFilter.THIS_MONTH -> {
        // Month-to-Date: First day of current month to today
        val dari = LocalDate(today.year, today.month, 1)
        // MTD runs from the first of the current month to today.
        // On the 1st, both ends are the same day.
        DateRange(dari.toString(), today.toString())
    }
    DateFilter.LAST_MONTH -> {
        // kotlinx Month ordinals start at 0 while Month(Int) takes
        // 1..12, so Month(today.month.ordinal) is the month before
        // today's. For example, March has ordinal 2, and Month(2)
        // is February. January has ordinal 0 and would give
        // Month(0), so it is mapped to DECEMBER explicitly
        // instead.
        val lastMonth = if (today.month.ordinal == 0) {
            kotlinx.datetime.Month.DECEMBER
        } else {
            kotlinx.datetime.Month(today.month.ordinal)
        }
        // The year steps back only when today is in January, so
        // "Bulan Lalu" in January 2025 starts on 2024-12-01.
        val year = if (today.month.ordinal == 0) today.year - 1 else today.year
        val dari = LocalDate(year, lastMonth, 1)

        // lastMonth's ordinal plus two is the 1-based number of
        // the month after it. December (ordinal 11) has no
        // following month, so it wraps to JANUARY of the next
        // year explicitly.
        val nextMonth = if (lastMonth.ordinal == 11) {
            kotlinx.datetime.Month.JANUARY
        } else {
            kotlinx.datetime.Month(lastMonth.ordinal + 2)
        }
        // When last month is December, year already stepped back, so the following January is
        // today's year. In January 2025 this gives 2024-12-01..2024-12-31.
        val nextYear = if (lastMonth.ordinal == 11) year + 1 else year
        val firstNextMonth = LocalDate(nextYear, nextMonth, 1)
        // The last day is taken as the first of the following
        // month minus one day, so month length and leap years come
        // from the date library. For February 2024 this is
        // 2024-03-01 minus 1, which gives 2024-02-29.
        val lastDay = firstNextMonth.minus(kotlinx.datetime.DatePeriod(days = 1))
        // On 2025-03-10, the range is 2025-02-01..2025-02-28.
        DateRange(dari.toString(), lastDay.toString())
    }
    DateFilter.YTD -> {
        // Year-to-Date: First day of year to today
        val dari = LocalDate(today.year, 1, 1)
        // YTD runs from January 1 of the current year to today.
        DateRange(dari.toString(), today.toString())
    }
    // "Current Date" sends empty strings for both bounds, so
    // the consumer receives no explicit range.
    // The custom ranges get the same; their dates come from the range picker.
    DateFilter.NONE -> DateRange("", "")
}
