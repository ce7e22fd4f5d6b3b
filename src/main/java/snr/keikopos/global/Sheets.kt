package snr.keikopos.global

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.datetime.LocalDate
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.orangeMaterial

/** A dialog on wide screens, a bottom sheet on narrow ones. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonResponsiveSheet(
    onDismissRequest: () -> Unit,
    isVisible: Boolean = true,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    isWideScreen: Boolean = CommonUiDimens.isWideScreen(),
    widthFraction: Float = 0.5f,
    dialogWidth: Dp = Dp.Unspecified,
    heightFraction: Float = 1f,
    dragHandle: Boolean = true,
    isFullScreen: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // When hidden, nothing is composed and onDismissRequest is never called, so the caller owns
    // the visibility flag.
    if (!isVisible) return
    // The window height in pixels becomes dp, then is scaled. For example, 2000 px at density 2 is
    // 1000 dp, and a heightFraction of 0.8 caps the sheet at 800 dp.
    val maxHeight = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.height.toDp() } * heightFraction
    // Full screen ignores heightFraction. Otherwise the height only caps the sheet, and shorter
    // content keeps its own height.
    val size = if (isFullScreen) Modifier.fillMaxSize() else Modifier.heightIn(max = maxHeight)
    if (isWideScreen) {
        // The platform default width would cap the dialog, so it is turned off to let dialogWidth
        // or widthFraction take effect.
        Dialog(onDismissRequest, DialogProperties(usePlatformDefaultWidth = false)) {
            // A fixed dialogWidth wins over widthFraction. The default fraction of 0.5 gives half
            // the window's width.
            Surface(
                (if (dialogWidth.isSpecified) Modifier.width(dialogWidth) else Modifier.fillMaxWidth(widthFraction)).then(size),
                shape = MaterialTheme.shapes.large
            ) { Column(content = content) }
        }
    } else {
        // The bottom sheet ignores both width settings, and sheetState only applies here.
        ModalBottomSheet(
            onDismissRequest,
            sheetState = sheetState,
            dragHandle = if (dragHandle) ({ BottomSheetDefaults.DragHandle() }) else null
        ) { Column(size, content = content) }
    }
}

/**
 * Always a bottom sheet, even on wide screens, because isWideScreen is forced to false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonManagedModalBottomSheet(
    onDismissRequest: () -> Unit,
    isVisible: Boolean = true,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    content: @Composable ColumnScope.() -> Unit
) = CommonResponsiveSheet(onDismissRequest, isVisible, sheetState, isWideScreen = false, content = content)

enum class DialogType { QUESTION, WARNING, CRITICAL }

/** Buttons from right to left: confirm, dismiss, neutral; [buttonCount] cuts the list, a missing callback hides its button. */
@Composable
fun CustomDialog(
    title: String,
    onDismiss: () -> Unit,
    message: String? = null,
    icon: ImageVector? = null,
    iconColor: Color? = null,
    confirmText: String = "OK",
    dismissText: String = "Batal",
    neutralText: String? = null,
    type: DialogType = DialogType.QUESTION,
    buttonCount: Int = 3,
    onConfirm: (() -> Unit)? = null,
    onNeutral: (() -> Unit)? = null,
    content: (@Composable () -> Unit)? = null
) {
    // The type picks the default icon and tint. An explicit icon or iconColor replaces either one
    // on its own.
    val (typeIcon, typeColor) = when (type) {
        DialogType.QUESTION -> Icons.AutoMirrored.Filled.Help to MaterialTheme.colorScheme.primary
        DialogType.WARNING -> Icons.Default.Warning to orangeMaterial
        DialogType.CRITICAL -> Icons.Default.Error to errorSoft
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(icon ?: typeIcon, contentDescription = null, tint = iconColor ?: typeColor) },
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // The message and the extra content can be used together; the message comes first.
                if (message != null) Text(message)
                content?.invoke()
            }
        },
        confirmButton = {
            Row {
                // The neutral button needs its text, its callback and a buttonCount of at least 3.
                if (neutralText != null && onNeutral != null && buttonCount >= 3) TextButton(onNeutral) { Text(neutralText) }
                // Dismiss is hidden only when buttonCount is below 2 and a confirm exists, so the
                // dialog is never left without a button.
                if (buttonCount >= 2 || onConfirm == null) TextButton(onDismiss) { Text(dismissText) }
                // Confirm takes the type's colour, so a CRITICAL dialog shows it in the error
                // tone.
                if (onConfirm != null) TextButton(onConfirm) { Text(confirmText, color = typeColor) }
            }
        }
    )
}

/** Dates are "yyyy-MM-dd"; a range longer than [maxDays] cannot be confirmed. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonDateRangePicker(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
    initialStartDate: String? = null,
    initialEndDate: String? = null,
    maxDays: Int = Int.MAX_VALUE
) {
    // When hidden, the picker state is not kept, so reopening starts again from the initial dates.
    if (!isVisible) return
    val dayMillis = 86_400_000L
    // Only the first 10 characters are parsed, so a date followed by a time is accepted. A null
    // value, or one shorter than 10 characters, leaves that end unselected.
    val toMillis = { s: String? -> s?.takeIf { it.length >= 10 }?.let { LocalDate.parse(it.take(10)).toEpochDays() * dayMillis } }
    // Picker millis fall on UTC midnight, so dividing by a day's millis gives the exact day.
    val toDate = { ms: Long -> LocalDate.fromEpochDays(ms / dayMillis).toString() }
    val state = rememberDateRangePickerState(toMillis(initialStartDate), toMillis(initialEndDate))
    val start = state.selectedStartDateMillis
    val end = state.selectedEndDateMillis
    // The count includes both ends. A single-day range is 1, and a range whose ends are 6 days
    // apart is 7.
    val tooLong = start != null && end != null && (end - start) / dayMillis + 1 > maxDays
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton({ onConfirm(toDate(start!!), toDate(end!!)) }, enabled = start != null && end != null && !tooLong) { Text("Pilih") }
        },
        dismissButton = { TextButton(onDismiss) { Text("Batal") } }
    ) {
        DateRangePicker(state, Modifier.weight(1f))
        // This warning is the only feedback; the disabled button explains nothing by itself.
        if (tooLong) Text("Maksimal $maxDays hari", Modifier.padding(CommonUiDimens.spacingMd), color = errorSoft)
    }
}
