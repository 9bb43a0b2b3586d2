#!/bin/bash
# Starts the stand-in backend (stubs/server: Parse Server on local PostgreSQL + image folder on ports 80 and
# 1337) in the background; returns 0 once http://localhost:1337/parse/health answers OK. Safe to run twice.
set -e
cd "$(dirname "$0")"
PORT="${PORT:-1337}"
health() { curl -sf "http://localhost:$PORT/parse/health" | grep -q '"ok"'; }
if health; then exit 0; fi

pg_lsclusters -h 15 main | grep -q online || pg_ctlcluster 15 main start
(cd / && runuser -u postgres -- psql -qtA -v ON_ERROR_STOP=1 -v n=statusforwhatsapp) <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'n', :'n')
    WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'n')\gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'n', :'n')
    WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'n')\gexec
SQL

[ -d node_modules ] || npm ci --no-audit --no-fund
setsid nohup node server.js > /tmp/statusforwhatsapp-server.log 2>&1 < /dev/null &
for i in $(seq 60); do
    if health; then exit 0; fi
    sleep 1
done
echo "server not healthy after 60 s, see /tmp/statusforwhatsapp-server.log" >&2
exit 1
