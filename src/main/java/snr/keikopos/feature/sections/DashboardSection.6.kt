package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.feature.sections.dashboard.DetailListItem
import snr.keikopos.feature.sections.dashboard.GenericDetailContent
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.theme.successSoft

/**
 * Lists suppliers with their remaining debt, 100 per page, using the shared detail template.
 */
@Composable
private fun ColumnScope.HutangSheetContent(hutangSupplierList: MutableState<List<SupplierModel>>, isLoadingHutang: MutableState<Boolean>, showHutangSheet: MutableState<Boolean>, hutangPage: MutableIntState) {
    // 1. Logic Filter Data
    val itemsPerPage = 100
    val totalItems = remember(
        hutangSupplierList.value
    ) { hutangSupplierList.value.size }
    val totalPages = remember(totalItems) {
        // Ceiling division gives the page count, e.g. 250 items make (250 + 99) / 100 = 3 pages.
        // An empty list still counts as 1 page, so the pager never shows page 1 of 0.
        if (totalItems <= 0) 1 else (totalItems + itemsPerPage - 1) / itemsPerPage
    }

    // 2. Panggil Template Generik
    GenericDetailContent(
        title = "Daftar Hutang (Supplier)",
        isLoading = isLoadingHutang.value,
        onAddClick = { showHutangSheet.value = false },

        currentPage = hutangPage.intValue,
        totalPages = totalPages,
        onPrevPage = {
            if (hutangPage.intValue > 1) {
                // The guard stops the page from going below 1.
                hutangPage.intValue = hutangPage.intValue - 1
            }
        },
        onNextPage = {
            if (hutangPage.intValue < totalPages) {
                // The guard stops the page from going past the last page computed above.
                hutangPage.intValue = hutangPage.intValue + 1
            }
        }
    ) {
        val currentPage = hutangPage.intValue
        // The slice is recomputed only when the page or the list changes, not on every
        // recomposition.
        val displayedHutang = remember(currentPage, hutangSupplierList.value) {
            // Pages are 1-based, so page 3 starts at index 200. drop and take clamp past the end,
            // so a page beyond the list gives an empty list rather than an exception.
            val startIndex = (currentPage - 1) * itemsPerPage
            hutangSupplierList.value
                .drop(startIndex)
                .take(itemsPerPage)
        }

        // 3. Masukkan List Item di sini
        displayedHutang.forEach { supplier ->
            DetailListItem(
                title = supplier.namaToko,
                subTitle = supplier.kode,
                amount = formatCurrency(supplier.totalSisaHutang),
                amountColor = MaterialTheme.colorScheme.errorContainer
            )
        }
    }
}

/**
 * Same paging as the supplier list, showing customer points instead.
 */
@Composable
private fun ColumnScope.PointSheetContent(pointCustomerList: MutableState<List<CustomerModel>>, isLoadingPoint: MutableState<Boolean>, showPointSheet: MutableState<Boolean>, pointPage: MutableIntState) {

    // 1. Logic Filter Data
    val itemsPerPage = 100
    val totalItems =
        remember(pointCustomerList.value) { pointCustomerList.value.size }
    val totalPages = remember(totalItems) {
        if (totalItems <= 0) 1 else (totalItems + itemsPerPage - 1) / itemsPerPage
    }

    // 2. Panggil Template Generik
    GenericDetailContent(
        title = "Daftar Point (Customer)",
        isLoading = isLoadingPoint.value,
        onAddClick = { showPointSheet.value = false },

        currentPage = pointPage.intValue,
        totalPages = totalPages,
        onPrevPage = {
            if (pointPage.intValue > 1) {
                pointPage.intValue = pointPage.intValue - 1
            }
        },
        onNextPage = {
            if (pointPage.intValue < totalPages) {
                pointPage.intValue = pointPage.intValue + 1
            }
        }
    ) {
        val currentPage = pointPage.intValue
        val displayedPoint = remember(currentPage, pointCustomerList.value) {
            val startIndex = (currentPage - 1) * itemsPerPage
            pointCustomerList.value
                .drop(startIndex)
                .take(itemsPerPage)
        }

        // 3. Masukkan List Item di sini
        displayedPoint.forEach { customer ->
            DetailListItem(
                title = customer.nama.ifBlank { customer.kode },
                subTitle = customer.telepon ?: "No Phone",
                amount = "${formatNumber(customer.point ?: 0.0)} Pts",
                amountColor = successSoft
            )
        }
    }
}

@Composable
private fun ColumnScope.PiutangBayarListContent(piutangBayarList: MutableState<List<PiutangModel>>) {
    // Every payment is shown at once, with no paging.
    piutangBayarList.value.forEach {
        DetailListItem(
            title = it.noTrx,
            subTitle = it.namaCustomer ?: "Umum",
            amount = formatCurrency(it.bayar),
            amountColor = successSoft
        )
    }
}
