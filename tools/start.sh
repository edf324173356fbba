#!/usr/bin/env bash
# Starts the app: the server replacement on a free port of this machine, then the app under
# Robolectric from its launcher (src/test/java/.../start/StartApp.kt). Screens go to target/start.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/install-deps.sh >/dev/null
mvn -B -q test-compile
log=$(mktemp)
bash tools/start-server.sh 0 "${1:-143}" >"$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 600); do grep -q 'http://' "$log" && break; sleep 0.2; done
url=$(grep -o 'http://[0-9.:]*/' "$log" | head -1)
echo "server replacement: $url"
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dquran.server.url="$url" | grep -v '^\[INFO\]' || true
