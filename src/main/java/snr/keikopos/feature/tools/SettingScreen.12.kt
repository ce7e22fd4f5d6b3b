package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.global.CommonGradientBackground

class SettingScreen : Screen {

      /**
       * Draws the settings content inside the shared gradient background, passing null to
       * ContentWithBack.
       */
      @Composable
      private fun contentGradient() {
            CommonGradientBackground { ContentWithBack(null) }
      }

      /**
       * These handlers pass the state holder and new value unchanged to their setters, with no
       * checks here.
       */
      private fun onAuthPasswordInput(value: MutableState<String>, pwd: String) {
            setAuthPasswordInput(value, pwd)
      }

      private fun onAuthUserSelected(value: MutableState<UserEntity>, user: UserEntity) {
            setSelectedAuthUser(value, user)
      }

      private fun onSettingTabSelected(value: MutableState<String>, tab: String) {
            setSelectedSettingTab(value, tab)
      }
}
