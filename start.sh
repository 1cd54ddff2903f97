#!/usr/bin/env bash
# Starts the app: the print cloud replacement and the printer stand-in (stubs/server), then the app under
# Robolectric (StartLauncher), which writes target/screen.png of the screen reached and names it.
set -eu
cd "$(dirname "$0")"
java stubs/server/PrintCloud.java & cloud=$!
java stubs/server/PrinterDevice.java & printer=$!
trap 'kill $cloud $printer 2>/dev/null' EXIT
mvn -B -q test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
