package snr.keikopos

/**
 * Holds only a name; getPlatform fills it from the running JVM's version property.
 */
class Platform(val name: String)

/** The platform this build runs on: the desktop JVM. */
fun getPlatform(): Platform = Platform("Java ${System.getProperty("java.version")} (desktop)")
