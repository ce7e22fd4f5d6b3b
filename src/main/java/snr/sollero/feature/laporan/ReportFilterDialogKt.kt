package snr.sollero.feature.laporan
