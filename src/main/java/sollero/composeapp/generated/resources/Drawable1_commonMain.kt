/*
 * Defines three drawable resources, each created lazily on first access and pointing to one
 * unqualified file under a shared resource path. A collector function registers them in a
 * caller-supplied map, keyed by their short names.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package sollero.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Prefix joined with each item's relative path to form the full resource path.
 */
private const val MD: String = "composeResources/sollero.composeapp.generated.resources/"
@delegate:ResourceContentHash(-1280677165)
internal val Res.drawable.ic_word: DrawableResource by lazy {
      DrawableResource("drawable:ic_word", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_word.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1313758574)
internal val Res.drawable.ic_yes: DrawableResource by lazy {
      DrawableResource("drawable:ic_yes", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_yes.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-497046228)
internal val Res.drawable.logo: DrawableResource by lazy {
      DrawableResource("drawable:logo", setOf(
        ResourceItem(setOf(), "${MD}drawable/logo.png", -1, -1),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable1Resources(map: MutableMap<String, DrawableResource>) {
  map.put("ic_word", Res.drawable.ic_word)
  map.put("ic_yes", Res.drawable.ic_yes)
  map.put("logo", Res.drawable.logo)
}
