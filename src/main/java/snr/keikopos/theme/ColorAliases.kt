package snr.keikopos.theme

// Some files import the capitalised names: the same colours.
val SuccessSoft = successSoft
/**
 * These are the same values; change the lower-case originals.
 */
val ErrorSoft = errorSoft
val NeonAqua = neonAqua
val OrangeMaterial = orangeMaterial
