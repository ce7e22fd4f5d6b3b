package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ThousandSeparatorTransformation

/**
 * Voyager screen. The upsell inputs hold no state of their own: each MutableState belongs to the
 * caller, which decides how long the values live and when they are saved.
 */
class SettingScreen : Screen {

    // Lays out the margin upselling input fields, one per product category.
    @Composable
    private fun upsellSettings(
        pulsaUpsell: MutableState<String>,
        postpaidUpsell: MutableState<String>,
        plnUpsell: MutableState<String>,
        etollUpsell: MutableState<String>,
        dataUpsell: MutableState<String>,
        gameUpsell: MutableState<String>,
        voucherUpsell: MutableState<String>,
        pgnUpsell: MutableState<String>,
        emeteraiUpsell:MutableState<String>,
        otherUpsell:MutableState<String>
        
    ) {
        // Heading for the margin inputs that follow. It is drawn in the primary colour so it
        // stands apart from the field descriptions.
        Text("Atur Margin Mobile Pulsa",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )

        // Reads and writes go through pulsaUpsellValue and onPulsaUpsellChange rather than the
        // state's value directly. Every field below pairs its helpers the same way, so any change
        // to how one category is read or stored belongs in that category's own helper pair.
        CustomInput(
            value = pulsaUpsellValue(pulsaUpsell),
            onValueChange = { onPulsaUpsellChange(pulsaUpsell, it) },
            placeholderText = "Pulsa Upselling",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling pulsa dalam persen"
        )

        // Same as the pulsa field; only the state, helpers and labels differ.
        CustomInput(
            value = postpaidUpsellValue(postpaidUpsell),
            onValueChange = { onPostpaidUpsellChange(postpaidUpsell, it) },
            placeholderText = "Postpaid Upselling",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling pascabayar dalam persen"
        )

        // Same as the pulsa field, for PLN.
        CustomInput(
            value = plnUpsellValue(plnUpsell),
            onValueChange = { onPlnUpsellChange(plnUpsell, it) },
            placeholderText = "PLN Upselling",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling PLN dalam persen"
        )

        // Same as the pulsa field, for e-money.
        CustomInput(
            value = etollUpsellValue(etollUpsell),
            onValueChange = { onEtollUpsellChange(etollUpsell, it) },
            placeholderText = "E-Money Upselling",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling e-money dalam persen"
        )

        // Same as the pulsa field, for data.
        CustomInput(
            value = dataUpsellValue(dataUpsell),
            onValueChange = { onDataUpsellChange(dataUpsell, it) },
            placeholderText = "Data Upselling",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling data dalam persen"
        )

        // Same as the pulsa field, for game.
        CustomInput(
            value = gameUpsellValue(gameUpsell),
            onValueChange = { onGameUpsellChange(gameUpsell, it) },
            placeholderText = "Game Upselling",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling game dalam persen"
        )

        // Same as the pulsa field, for voucher.
        CustomInput(
            value = voucherUpsellValue(voucherUpsell),
            onValueChange = { onVoucherUpsellChange(voucherUpsell, it) },
            placeholderText = "Voucher Upselling",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling voucher dalam persen"
        )

        // Same as the pulsa field, for PGN.
        CustomInput(
            value = pgnUpsellValue(pgnUpsell),
            onValueChange = { onPgnUpsellChange(pgnUpsell, it) },
            placeholderText = "PGN Upselling",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling PGN dalam persen"
        )
        // Same pattern as the fields above. The order of these calls is the order the Next key
        // moves focus through.
        CustomInput(
            value = emeteraiUpsellValue(emeteraiUpsell),
            onValueChange = { onEmeteraiUpsellChange(emeteraiUpsell, it) },
            placeholderText = "E-Meterai Upselling",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling e-meterai dalam persen"
        )
        // This is the last field in the group, so it uses ImeAction.Done where the others use
        // Next. If a field is added below it, switch this one to Next and give Done to the new
        // last field.
        CustomInput(
            value = otherUpsellValue(otherUpsell),
            onValueChange = { onOtherUpsellChange(otherUpsell, it) },
            placeholderText = "Other Upselling (%)",
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp, horizontal = 0.dp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            visualTransformation = ThousandSeparatorTransformation(),
            supportingText = "Margin upselling lainnya dalam persen"
        )

        // Leaves 16 dp between this group and whatever the caller places after it.
        Spacer(modifier = Modifier.height(16.dp))
    }
}
