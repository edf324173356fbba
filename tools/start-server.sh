#!/usr/bin/env bash
# Compiles and starts the stand-in server (stubs/server) on 127.0.0.1 and prints its base URL.
# Usage: tools/start-server.sh [port (0 = free port, default 8080)] [live version for version.json]
set -e
cd "$(dirname "$0")/.."
mkdir -p target/server-classes
javac -nowarn -d target/server-classes $(find stubs/server/src -name '*.java')
exec java -cp target/server-classes the.explorer.quran.server.QuranServer "${1:-8080}" ${2:+"$2"}
