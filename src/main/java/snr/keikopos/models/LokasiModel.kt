/*
 * Holds a location's code and optional name as one plain value.
 */
package snr.keikopos.models

data class LokasiModel(val kode: String, val nama: String?)
