/*
 * Declares one lazily built DrawableResource per image as an internal extension property on
 * Res.drawable, plus one function that copies every property into a caller-supplied string-keyed
 * map. Each property pairs an id of the form "drawable:NAME" with a single ResourceItem whose path
 * is the MD prefix, then "drawable/", then the file name. The property, its id and its map key
 * share the same NAME, so reading the property directly and looking it up through the map return
 * the same cached instance. The file-level opt-in lets this file build DrawableResource and
 * ResourceItem values, which the library marks as internal API. A property added without a
 * matching put in the collecting function never reaches that map.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package sollero.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Root prefix shared by every path in this file, so changing it moves all 100 drawables at once.
 * It ends with a slash because each path appends "drawable/..." directly; without the slash the
 * folder names would run together. Worked example: the QRIS entry expands to
 * "composeResources/sollero.composeapp.generated.resources/drawable/QRIS.jpeg". Being private, it
 * is visible only to the paths in this file.
 */
private const val MD: String = "composeResources/sollero.composeapp.generated.resources/"

@delegate:ResourceContentHash(hash = -1412184125)
internal val Res.drawable.QRIS: DrawableResource by lazy { 
      // The id is "drawable:" followed by the property name, so QRIS, in upper case, keeps exactly
      // that case in its id, path and map key. The set holds one ResourceItem with an empty
      // qualifier set, so there is a single candidate file and nothing to pick between. Unlike
      // most entries here, this one points at a .jpeg file rather than an .xml file.
      DrawableResource("drawable:QRIS", setOf(
          ResourceItem(setOf(), "${MD}drawable/QRIS.jpeg", -1L, -1L),
        )) }

/**
 * The hash passed here and on each later property is a literal constant; nothing in this file
 * computes or reads it, so the value has to change together with the resource it sits on.
 */
@delegate:ResourceContentHash(hash = -2106323544)
internal val Res.drawable.button_primary: DrawableResource by lazy { 
      // The two trailing -1L arguments fill the item's offset and size. Every item in this file
      // passes -1L for both, so items differ only in their path. The initializer only builds
      // descriptor objects from constant strings; nothing in this file opens the file at that
      // path.
      DrawableResource("drawable:button_primary", setOf(
          ResourceItem(setOf(), "${MD}drawable/button_primary.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 379089144)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy { 
      // The property, the id and the map key use an underscore, but the file on disk is
      // compose-multiplatform.xml with a hyphen. The path string is the only place that spelling
      // appears, so renaming the file means editing only this string, while renaming the property
      // means editing the id and the map key as well.
      DrawableResource("drawable:compose_multiplatform", setOf(
          ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1217275437)
internal val Res.drawable.help: DrawableResource by lazy { 
      // This entry points at an .svg file, QRIS at a .jpeg and every other entry at an .xml file.
      // All are still typed as DrawableResource, and the extension inside the path string is the
      // only thing that differs.
      DrawableResource("drawable:help", setOf(
          ResourceItem(setOf(), "${MD}drawable/help.svg", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -4877192)
internal val Res.drawable.ic_add: DrawableResource by lazy { 
      DrawableResource("drawable:ic_add", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_add.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 574287555)
internal val Res.drawable.ic_auto: DrawableResource by lazy { 
      DrawableResource("drawable:ic_auto", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_auto.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -283762922)
internal val Res.drawable.ic_back: DrawableResource by lazy { 
      DrawableResource("drawable:ic_back", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_back.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1176106811)
internal val Res.drawable.ic_barcode: DrawableResource by lazy { 
      DrawableResource("drawable:ic_barcode", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_barcode.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1365353040)
internal val Res.drawable.ic_bookmark: DrawableResource by lazy { 
      DrawableResource("drawable:ic_bookmark", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_bookmark.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 2077580409)
internal val Res.drawable.ic_branch: DrawableResource by lazy { 
      DrawableResource("drawable:ic_branch", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_branch.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1797326700)
internal val Res.drawable.ic_byop: DrawableResource by lazy { 
      DrawableResource("drawable:ic_byop", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_byop.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 248614738)
internal val Res.drawable.ic_calculator: DrawableResource by lazy { 
      DrawableResource("drawable:ic_calculator", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_calculator.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1117987336)
internal val Res.drawable.ic_calendar_24: DrawableResource by lazy { 
      // The _24 suffix is part of the name, not a qualifier. The qualifier set stays empty, so
      // ic_calendar_24 is its own resource with its own id and key, not a size variant that gets
      // chosen automatically.
      DrawableResource("drawable:ic_calendar_24", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_calendar_24.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1983443916)
internal val Res.drawable.ic_cancel: DrawableResource by lazy { 
      DrawableResource("drawable:ic_cancel", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_cancel.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -406713977)
internal val Res.drawable.ic_cellphone: DrawableResource by lazy { 
      DrawableResource("drawable:ic_cellphone", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_cellphone.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1931754434)
internal val Res.drawable.ic_company: DrawableResource by lazy { 
      DrawableResource("drawable:ic_company", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_company.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1411823873)
internal val Res.drawable.ic_credit_card: DrawableResource by lazy { 
      DrawableResource("drawable:ic_credit_card", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_credit_card.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1729383747)
internal val Res.drawable.ic_cs: DrawableResource by lazy { 
      DrawableResource("drawable:ic_cs", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_cs.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -261107759)
internal val Res.drawable.ic_customer: DrawableResource by lazy { 
      DrawableResource("drawable:ic_customer", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_customer.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 120086361)
internal val Res.drawable.ic_dashboard: DrawableResource by lazy { 
      DrawableResource("drawable:ic_dashboard", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_dashboard.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 998456970)
internal val Res.drawable.ic_database: DrawableResource by lazy { 
      DrawableResource("drawable:ic_database", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_database.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -147397977)
internal val Res.drawable.ic_database_config: DrawableResource by lazy { 
      DrawableResource("drawable:ic_database_config", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_database_config.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -370705438)
internal val Res.drawable.ic_delete: DrawableResource by lazy { 
      DrawableResource("drawable:ic_delete", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_delete.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1687179149)
internal val Res.drawable.ic_done: DrawableResource by lazy { 
      DrawableResource("drawable:ic_done", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_done.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -990033905)
internal val Res.drawable.ic_download: DrawableResource by lazy { 
      DrawableResource("drawable:ic_download", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_download.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1836084586)
internal val Res.drawable.ic_duplicate: DrawableResource by lazy { 
      DrawableResource("drawable:ic_duplicate", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_duplicate.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1567677957)
internal val Res.drawable.ic_edc: DrawableResource by lazy { 
      DrawableResource("drawable:ic_edc", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_edc.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -2038981737)
internal val Res.drawable.ic_edit: DrawableResource by lazy { 
      DrawableResource("drawable:ic_edit", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_edit.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 809741428)
internal val Res.drawable.ic_email_32: DrawableResource by lazy { 
      // ic_email_32 and ic_mail below are two unrelated entries with separate files and keys.
      // Nothing links them, so replacing one leaves the other unchanged.
      DrawableResource("drawable:ic_email_32", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_email_32.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 153084667)
internal val Res.drawable.ic_excel: DrawableResource by lazy { 
      DrawableResource("drawable:ic_excel", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_excel.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1203366446)
internal val Res.drawable.ic_exclamation: DrawableResource by lazy { 
      DrawableResource("drawable:ic_exclamation", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_exclamation.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 515067724)
internal val Res.drawable.ic_eyes: DrawableResource by lazy { 
      DrawableResource("drawable:ic_eyes", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_eyes.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1622095482)
internal val Res.drawable.ic_favorite: DrawableResource by lazy { 
      DrawableResource("drawable:ic_favorite", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_favorite.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 644193068)
internal val Res.drawable.ic_folder: DrawableResource by lazy { 
      DrawableResource("drawable:ic_folder", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_folder.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -732440909)
internal val Res.drawable.ic_folders: DrawableResource by lazy { 
      DrawableResource("drawable:ic_folders", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_folders.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 2113555604)
internal val Res.drawable.ic_gears: DrawableResource by lazy { 
      DrawableResource("drawable:ic_gears", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_gears.xml", -1L, -1L),
        )) }

/**
 * This entry carries the same hash value as ic_tools further down. Their ids, paths and map keys
 * still differ, so they remain two separate resources, and each lazy property builds its own
 * instance.
 */
@delegate:ResourceContentHash(hash = 1985830581)
internal val Res.drawable.ic_gears_colored: DrawableResource by lazy { 
      DrawableResource("drawable:ic_gears_colored", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_gears_colored.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1600651730)
internal val Res.drawable.ic_group: DrawableResource by lazy { 
      DrawableResource("drawable:ic_group", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_group.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -954716283)
internal val Res.drawable.ic_guard: DrawableResource by lazy { 
      DrawableResource("drawable:ic_guard", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_guard.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1764915139)
internal val Res.drawable.ic_history: DrawableResource by lazy { 
      DrawableResource("drawable:ic_history", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_history.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 147697701)
internal val Res.drawable.ic_home: DrawableResource by lazy { 
      DrawableResource("drawable:ic_home", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_home.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1295956665)
internal val Res.drawable.ic_html: DrawableResource by lazy { 
      DrawableResource("drawable:ic_html", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_html.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1114161118)
internal val Res.drawable.ic_hutang: DrawableResource by lazy { 
      DrawableResource("drawable:ic_hutang", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_hutang.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -588677774)
internal val Res.drawable.ic_image: DrawableResource by lazy { 
      DrawableResource("drawable:ic_image", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_image.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1129103417)
internal val Res.drawable.ic_in: DrawableResource by lazy { 
      DrawableResource("drawable:ic_in", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_in.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1832047422)
internal val Res.drawable.ic_info: DrawableResource by lazy { 
      DrawableResource("drawable:ic_info", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_info.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 423047149)
internal val Res.drawable.ic_jenis: DrawableResource by lazy { 
      DrawableResource("drawable:ic_jenis", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_jenis.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1192652795)
internal val Res.drawable.ic_key: DrawableResource by lazy { 
      DrawableResource("drawable:ic_key", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_key.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1942642267)
internal val Res.drawable.ic_list: DrawableResource by lazy { 
      // ic_list and ic_list_other are independent entries. The _other suffix is plain text in the
      // name, with no qualifier or fallback relationship between the two.
      DrawableResource("drawable:ic_list", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_list.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -449480570)
internal val Res.drawable.ic_list_other: DrawableResource by lazy { 
      DrawableResource("drawable:ic_list_other", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_list_other.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -686966058)
internal val Res.drawable.ic_lock: DrawableResource by lazy { 
      DrawableResource("drawable:ic_lock", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_lock.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -125442827)
internal val Res.drawable.ic_lock_32: DrawableResource by lazy { 
      // ic_lock, ic_lock_32 and ic_lock_other are three independent resources, each with its own
      // id, file and map key. Because every qualifier set is empty, none of them stands in for
      // another when one is requested.
      DrawableResource("drawable:ic_lock_32", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_lock_32.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 734558631)
internal val Res.drawable.ic_lock_other: DrawableResource by lazy { 
      DrawableResource("drawable:ic_lock_other", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_lock_other.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1613895446)
internal val Res.drawable.ic_logout: DrawableResource by lazy { 
      DrawableResource("drawable:ic_logout", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_logout.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1094194246)
internal val Res.drawable.ic_love: DrawableResource by lazy { 
      DrawableResource("drawable:ic_love", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_love.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 808825728)
internal val Res.drawable.ic_mail: DrawableResource by lazy { 
      DrawableResource("drawable:ic_mail", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_mail.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1291012755)
internal val Res.drawable.ic_money: DrawableResource by lazy { 
      DrawableResource("drawable:ic_money", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_money.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 638244723)
internal val Res.drawable.ic_naper: DrawableResource by lazy { 
      DrawableResource("drawable:ic_naper", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_naper.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1574967642)
internal val Res.drawable.ic_neraca: DrawableResource by lazy { 
      DrawableResource("drawable:ic_neraca", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_neraca.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1892259776)
internal val Res.drawable.ic_new: DrawableResource by lazy { 
      DrawableResource("drawable:ic_new", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_new.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 479843293)
internal val Res.drawable.ic_opname: DrawableResource by lazy { 
      DrawableResource("drawable:ic_opname", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_opname.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 2017932733)
internal val Res.drawable.ic_out: DrawableResource by lazy { 
      DrawableResource("drawable:ic_out", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_out.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 897444739)
internal val Res.drawable.ic_pdf: DrawableResource by lazy { 
      DrawableResource("drawable:ic_pdf", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_pdf.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1230462958)
internal val Res.drawable.ic_piutang: DrawableResource by lazy { 
      DrawableResource("drawable:ic_piutang", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_piutang.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1499392754)
internal val Res.drawable.ic_print: DrawableResource by lazy { 
      DrawableResource("drawable:ic_print", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_print.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -963300196)
internal val Res.drawable.ic_print_colored: DrawableResource by lazy { 
      // ic_print, ic_print_colored and ic_printer are three distinct files and keys. A caller must
      // name the exact one it wants, since no prefix matching is done in this file.
      DrawableResource("drawable:ic_print_colored", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_print_colored.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1998295029)
internal val Res.drawable.ic_printer: DrawableResource by lazy { 
      DrawableResource("drawable:ic_printer", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_printer.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -582606688)
internal val Res.drawable.ic_product: DrawableResource by lazy { 
      DrawableResource("drawable:ic_product", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_product.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1907324557)
internal val Res.drawable.ic_proses: DrawableResource by lazy { 
      DrawableResource("drawable:ic_proses", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_proses.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -321466493)
internal val Res.drawable.ic_purchase: DrawableResource by lazy { 
      DrawableResource("drawable:ic_purchase", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_purchase.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 481265202)
internal val Res.drawable.ic_question: DrawableResource by lazy { 
      DrawableResource("drawable:ic_question", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_question.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1633662341)
internal val Res.drawable.ic_refresh: DrawableResource by lazy { 
      DrawableResource("drawable:ic_refresh", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_refresh.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1093859388)
internal val Res.drawable.ic_register: DrawableResource by lazy { 
      DrawableResource("drawable:ic_register", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_register.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 2085280716)
internal val Res.drawable.ic_report: DrawableResource by lazy { 
      DrawableResource("drawable:ic_report", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_report.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1740563648)
internal val Res.drawable.ic_return: DrawableResource by lazy { 
      DrawableResource("drawable:ic_return", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_return.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 426973447)
internal val Res.drawable.ic_return_: DrawableResource by lazy { 
      // The trailing underscore makes this a separate property, id, file (ic_return_.xml) and key
      // from ic_return above. Trimming it would declare the same extension property twice, which
      // Kotlin rejects as a conflicting declaration. In the map, a repeated key would also let the
      // later put replace the earlier value.
      DrawableResource("drawable:ic_return_", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_return_.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1533735624)
internal val Res.drawable.ic_return_purchase: DrawableResource by lazy { 
      DrawableResource("drawable:ic_return_purchase", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_return_purchase.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1216762306)
internal val Res.drawable.ic_return_sales: DrawableResource by lazy { 
      DrawableResource("drawable:ic_return_sales", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_return_sales.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 871385470)
internal val Res.drawable.ic_rl: DrawableResource by lazy { 
      DrawableResource("drawable:ic_rl", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_rl.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -814276922)
internal val Res.drawable.ic_sales: DrawableResource by lazy { 
      DrawableResource("drawable:ic_sales", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_sales.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -444149187)
internal val Res.drawable.ic_save: DrawableResource by lazy { 
      DrawableResource("drawable:ic_save", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_save.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 271480670)
internal val Res.drawable.ic_search: DrawableResource by lazy { 
      DrawableResource("drawable:ic_search", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_search.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1463060271)
internal val Res.drawable.ic_setup: DrawableResource by lazy { 
      DrawableResource("drawable:ic_setup", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_setup.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1640963522)
internal val Res.drawable.ic_shop: DrawableResource by lazy { 
      DrawableResource("drawable:ic_shop", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_shop.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 324132295)
internal val Res.drawable.ic_shutdown: DrawableResource by lazy { 
      DrawableResource("drawable:ic_shutdown", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_shutdown.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 903043571)
internal val Res.drawable.ic_sql: DrawableResource by lazy { 
      DrawableResource("drawable:ic_sql", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_sql.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -656072674)
internal val Res.drawable.ic_star: DrawableResource by lazy { 
      DrawableResource("drawable:ic_star", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_star.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1650159800)
internal val Res.drawable.ic_stok: DrawableResource by lazy { 
      DrawableResource("drawable:ic_stok", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_stok.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1191083547)
internal val Res.drawable.ic_supplier: DrawableResource by lazy { 
      DrawableResource("drawable:ic_supplier", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_supplier.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1306781165)
internal val Res.drawable.ic_sync: DrawableResource by lazy { 
      DrawableResource("drawable:ic_sync", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_sync.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1985830581)
internal val Res.drawable.ic_tools: DrawableResource by lazy { 
      // Its hash equals the one on ic_gears_colored, but its id "drawable:ic_tools" and its path
      // ic_tools.xml are its own, so the two lazily built objects never share state.
      DrawableResource("drawable:ic_tools", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_tools.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1733905296)
internal val Res.drawable.ic_transfer: DrawableResource by lazy { 
      DrawableResource("drawable:ic_transfer", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_transfer.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1612468215)
internal val Res.drawable.ic_unlock: DrawableResource by lazy { 
      DrawableResource("drawable:ic_unlock", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_unlock.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1266347677)
internal val Res.drawable.ic_upload: DrawableResource by lazy { 
      DrawableResource("drawable:ic_upload", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_upload.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1011550383)
internal val Res.drawable.ic_user: DrawableResource by lazy { 
      DrawableResource("drawable:ic_user", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_user.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1418306453)
internal val Res.drawable.ic_user_32: DrawableResource by lazy { 
      // ic_user and ic_user_32 are separate entries. As with the other _24 and _32 names, the
      // number belongs to the name and does not mark a density or size qualifier.
      DrawableResource("drawable:ic_user_32", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_user_32.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -306254340)
internal val Res.drawable.ic_wallet: DrawableResource by lazy { 
      DrawableResource("drawable:ic_wallet", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_wallet.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 1434468194)
internal val Res.drawable.ic_warning: DrawableResource by lazy { 
      DrawableResource("drawable:ic_warning", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_warning.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = -1330883069)
internal val Res.drawable.ic_waste: DrawableResource by lazy { 
      DrawableResource("drawable:ic_waste", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_waste.xml", -1L, -1L),
        )) }

@delegate:ResourceContentHash(hash = 594203295)
internal val Res.drawable.ic_whatsapp: DrawableResource by lazy { 
      DrawableResource("drawable:ic_whatsapp", setOf(
          ResourceItem(setOf(), "${MD}drawable/ic_whatsapp.xml", -1L, -1L),
        )) }

/**
 * Annotating the function with the library's opt-in marker means every caller must opt in too,
 * just as this file does for its own use of internal API. The function only writes into the map it
 * receives. Keys under other names stay as they were, and a key already present is overwritten,
 * because put replaces the value. Reading each Res.drawable property here runs its lazy
 * initializer, so after one call all 100 DrawableResource objects exist and stay cached.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Each key is the bare name without the "drawable:" prefix; for example "QRIS" maps to the
  // resource whose id is "drawable:QRIS". Keys are put in the same order the properties are
  // declared, with QRIS first, and that order matters only if the caller's map keeps insertion
  // order.
  map.put("QRIS", Res.drawable.QRIS)
  map.put("button_primary", Res.drawable.button_primary)
  // The key uses the underscore spelling, so a lookup by the hyphenated file name
  // "compose-multiplatform" finds nothing in this map.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("help", Res.drawable.help)
  map.put("ic_add", Res.drawable.ic_add)
  map.put("ic_auto", Res.drawable.ic_auto)
  map.put("ic_back", Res.drawable.ic_back)
  map.put("ic_barcode", Res.drawable.ic_barcode)
  map.put("ic_bookmark", Res.drawable.ic_bookmark)
  map.put("ic_branch", Res.drawable.ic_branch)
  map.put("ic_byop", Res.drawable.ic_byop)
  map.put("ic_calculator", Res.drawable.ic_calculator)
  // The key includes the _24 suffix exactly, so "ic_calendar" alone is not a key here.
  map.put("ic_calendar_24", Res.drawable.ic_calendar_24)
  map.put("ic_cancel", Res.drawable.ic_cancel)
  map.put("ic_cellphone", Res.drawable.ic_cellphone)
  map.put("ic_company", Res.drawable.ic_company)
  map.put("ic_credit_card", Res.drawable.ic_credit_card)
  map.put("ic_cs", Res.drawable.ic_cs)
  map.put("ic_customer", Res.drawable.ic_customer)
  map.put("ic_dashboard", Res.drawable.ic_dashboard)
  map.put("ic_database", Res.drawable.ic_database)
  map.put("ic_database_config", Res.drawable.ic_database_config)
  map.put("ic_delete", Res.drawable.ic_delete)
  map.put("ic_done", Res.drawable.ic_done)
  map.put("ic_download", Res.drawable.ic_download)
  map.put("ic_duplicate", Res.drawable.ic_duplicate)
  map.put("ic_edc", Res.drawable.ic_edc)
  map.put("ic_edit", Res.drawable.ic_edit)
  map.put("ic_email_32", Res.drawable.ic_email_32)
  map.put("ic_excel", Res.drawable.ic_excel)
  map.put("ic_exclamation", Res.drawable.ic_exclamation)
  map.put("ic_eyes", Res.drawable.ic_eyes)
  map.put("ic_favorite", Res.drawable.ic_favorite)
  map.put("ic_folder", Res.drawable.ic_folder)
  map.put("ic_folders", Res.drawable.ic_folders)
  map.put("ic_gears", Res.drawable.ic_gears)
  map.put("ic_gears_colored", Res.drawable.ic_gears_colored)
  map.put("ic_group", Res.drawable.ic_group)
  map.put("ic_guard", Res.drawable.ic_guard)
  map.put("ic_history", Res.drawable.ic_history)
  map.put("ic_home", Res.drawable.ic_home)
  map.put("ic_html", Res.drawable.ic_html)
  map.put("ic_hutang", Res.drawable.ic_hutang)
  map.put("ic_image", Res.drawable.ic_image)
  map.put("ic_in", Res.drawable.ic_in)
  map.put("ic_info", Res.drawable.ic_info)
  map.put("ic_jenis", Res.drawable.ic_jenis)
  map.put("ic_key", Res.drawable.ic_key)
  map.put("ic_list", Res.drawable.ic_list)
  map.put("ic_list_other", Res.drawable.ic_list_other)
  map.put("ic_lock", Res.drawable.ic_lock)
  // ic_lock, ic_lock_32 and ic_lock_other each get their own key. Lookups are exact string matches
  // on the map, so no suffix is stripped or added.
  map.put("ic_lock_32", Res.drawable.ic_lock_32)
  map.put("ic_lock_other", Res.drawable.ic_lock_other)
  map.put("ic_logout", Res.drawable.ic_logout)
  map.put("ic_love", Res.drawable.ic_love)
  map.put("ic_mail", Res.drawable.ic_mail)
  map.put("ic_money", Res.drawable.ic_money)
  map.put("ic_naper", Res.drawable.ic_naper)
  map.put("ic_neraca", Res.drawable.ic_neraca)
  map.put("ic_new", Res.drawable.ic_new)
  map.put("ic_opname", Res.drawable.ic_opname)
  map.put("ic_out", Res.drawable.ic_out)
  map.put("ic_pdf", Res.drawable.ic_pdf)
  map.put("ic_piutang", Res.drawable.ic_piutang)
  map.put("ic_print", Res.drawable.ic_print)
  map.put("ic_print_colored", Res.drawable.ic_print_colored)
  map.put("ic_printer", Res.drawable.ic_printer)
  map.put("ic_product", Res.drawable.ic_product)
  map.put("ic_proses", Res.drawable.ic_proses)
  map.put("ic_purchase", Res.drawable.ic_purchase)
  map.put("ic_question", Res.drawable.ic_question)
  map.put("ic_refresh", Res.drawable.ic_refresh)
  map.put("ic_register", Res.drawable.ic_register)
  map.put("ic_report", Res.drawable.ic_report)
  map.put("ic_return", Res.drawable.ic_return)
  // ic_return and ic_return_ are two keys that differ only by the trailing underscore. Both puts
  // must stay, and their keys must stay distinct, or the second put would overwrite the first.
  map.put("ic_return_", Res.drawable.ic_return_)
  map.put("ic_return_purchase", Res.drawable.ic_return_purchase)
  map.put("ic_return_sales", Res.drawable.ic_return_sales)
  map.put("ic_rl", Res.drawable.ic_rl)
  map.put("ic_sales", Res.drawable.ic_sales)
  map.put("ic_save", Res.drawable.ic_save)
  map.put("ic_search", Res.drawable.ic_search)
  map.put("ic_setup", Res.drawable.ic_setup)
  map.put("ic_shop", Res.drawable.ic_shop)
  map.put("ic_shutdown", Res.drawable.ic_shutdown)
  map.put("ic_sql", Res.drawable.ic_sql)
  map.put("ic_star", Res.drawable.ic_star)
  map.put("ic_stok", Res.drawable.ic_stok)
  map.put("ic_supplier", Res.drawable.ic_supplier)
  map.put("ic_sync", Res.drawable.ic_sync)
  // This put reads ic_tools, whose hash matches that of ic_gears_colored above. The key and the
  // stored object are still separate from the ic_gears_colored entry.
  map.put("ic_tools", Res.drawable.ic_tools)
  map.put("ic_transfer", Res.drawable.ic_transfer)
  map.put("ic_unlock", Res.drawable.ic_unlock)
  map.put("ic_upload", Res.drawable.ic_upload)
  map.put("ic_user", Res.drawable.ic_user)
  map.put("ic_user_32", Res.drawable.ic_user_32)
  map.put("ic_wallet", Res.drawable.ic_wallet)
  map.put("ic_warning", Res.drawable.ic_warning)
  map.put("ic_waste", Res.drawable.ic_waste)
  // Last of the 100 puts, one per property declared above. Nothing in this function enumerates the
  // properties on its own, so adding a drawable means adding both its lazy property and a put
  // here. Removing a property without removing its put fails to compile, because this line would
  // reference a name that no longer exists.
  map.put("ic_whatsapp", Res.drawable.ic_whatsapp)
}
