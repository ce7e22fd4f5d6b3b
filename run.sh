#!/usr/bin/env bash
# Starts the stand-in server (cloud, OCR, PPOB, account service) in the background, then the
# program with the stand-in printer writing to <data folder>/printer.txt.
set -e
cd "$(dirname "$0")"
DATA=${KEIKOPOS_DATA_DIR:-$HOME/.keikopos}
mvn -q compile
mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
java -cp "$CP" snr.keikopos.stubs.StandInServerKt &
trap 'kill $!' EXIT
java -Dkeikopos.data.dir="$DATA" -Dkeikopos.printer.file="$DATA/printer.txt" -cp "$CP" snr.keikopos.MainKt
