#!/bin/sh
# Builds the app and runs all tests: prepare.sh (AARs, aapt, R), then Maven.
set -e
cd "$(dirname "$0")"
./prepare.sh
mvn -B test "$@"
