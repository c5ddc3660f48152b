#!/usr/bin/env bash
# Builds the applet, serves target/web on this machine over HTTP and opens the page in IcedTea-Web.
# The server stops when javaws ends. PORT picks the port (default 8000).
set -eu
cd "$(dirname "$0")"
PORT=${PORT:-8000}
mvn -B -q package -DskipTests
python3 -m http.server "$PORT" --bind 127.0.0.1 --directory target/web >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/localhost/$PORT") 2>/dev/null; do kill -0 $server; sleep 0.2; done
javaws -Xnofork "http://localhost:$PORT/SlidingPuzzle.jnlp"
