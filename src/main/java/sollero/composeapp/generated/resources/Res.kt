/*
 * Compose resource accessors: each string property lazily builds, on first use, a StringResource
 * pointing at its own byte range in one shared strings file under the MD prefix.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package sollero.composeapp.generated.resources

import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

private const val MD: String = "composeResources/sollero.composeapp.generated.resources/"

internal object Res {
    object drawable

    object string
}

internal val Res.string.printer_bluetooth_not_granted: StringResource by lazy {
    // Offset and length of this entry; each following entry begins one past the previous end, at
    // 78 and then 116.
    StringResource("string:printer_bluetooth_not_granted", "printer_bluetooth_not_granted", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 0, 77)))
}

internal val Res.string.printer_menu_none: StringResource by lazy {
    StringResource("string:printer_menu_none", "printer_menu_none", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 78, 37)))
}

internal val Res.string.printers_not_found: StringResource by lazy {
    StringResource("string:printers_not_found", "printers_not_found", setOf(ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 116, 58)))
}
