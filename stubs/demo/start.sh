#!/usr/bin/env bash
# Demo install root and start (stand-ins, see stubs/README.md): lays out a core server's install
# root with the program in its tray folder, loads the demo core database into this machine's
# PostgreSQL, starts the core server stand-in and then the program from tray/.
# Settings (environment), so that a second instance can run beside the first:
#   DEMO_ROOT (/tmp/tray-demo)  DEMO_DB (tray_demo)  TRAY_PORT (8200)  CORE_PORT (8098)
#   CORE_USER (admin)  CORE_PASSWORD (admin)  DEMO_SSL (false: true serves both over https)
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
project=$(cd "$here/../.." && pwd)
ROOT=${DEMO_ROOT:-/tmp/tray-demo}
DB=${DEMO_DB:-tray_demo}
TRAY_PORT=${TRAY_PORT:-8200}
CORE_PORT=${CORE_PORT:-8098}
CORE_USER=${CORE_USER:-admin}
CORE_PASSWORD=${CORE_PASSWORD:-admin}
DEMO_SSL=${DEMO_SSL:-false}
P12_PASSWORD='<KEY_STORE_PASSWORD>'

jar=$(ls "$project"/target/tray-*.jar 2>/dev/null | head -n 1 || true)
if [ -z "$jar" ]; then
  (cd "$project" && mvn -q -DskipTests package)
  jar=$(ls "$project"/target/tray-*.jar | head -n 1)
fi

mkdir -p "$ROOT/service/zkbiosecurity/ssl" "$ROOT/service/zkbiosecurity/lib/jar" "$ROOT/jre8" "$ROOT/Config" \
         "$ROOT/tray" "$ROOT/BioSecurityFile/photo"
cp "$project/stubs/core/CoreServer.java" "$ROOT/service/"
[ -f "$ROOT/tray/tray.ini" ] || cp "$project/src/main/resources/script/tray.ini" "$ROOT/tray/tray.ini"
# one module jar of the core, for the upgrade screen to replace
ls "$ROOT"/service/zkbiosecurity/lib/jar/demo-module-*.jar >/dev/null 2>&1 \
  || (cd "$ROOT/service" && jar cf zkbiosecurity/lib/jar/demo-module-1.0.0.jar CoreServer.java)

p12_args=""
if [ "$DEMO_SSL" = true ]; then
  p12="$ROOT/service/zkbiosecurity/ssl/zk.p12"
  [ -f "$p12" ] || keytool -genkeypair -alias 1 -keyalg RSA -keysize 2048 -dname CN=localhost -validity 3650 \
      -storetype PKCS12 -keystore "$p12" -storepass "$P12_PASSWORD" -keypass "$P12_PASSWORD" >/dev/null
  p12_args="--p12 '$p12' --p12-password '$P12_PASSWORD'"
fi

if [ ! -f "$ROOT/Config/app.params" ]; then
  json='{"port":"'$CORE_PORT'","server_ssl_enable":"'$DEMO_SSL'","pwd_encrypt":"0","system_language":"zh_CN",'
  json+='"db_type":"postgre","db_host":"127.0.0.1","db_port":"5432","db_name":"'$DB'","db_username":"postgres","db_pwd":"postgres"}'
  printf '%s' "$json" | base64 -w0 > "$ROOT/Config/app.params"
fi

psql -h 127.0.0.1 -U postgres -d postgres -tAc "select 1 from pg_database where datname='$DB'" | grep -q 1 \
  || createdb -h 127.0.0.1 -U postgres "$DB"
psql -q -h 127.0.0.1 -U postgres -d "$DB" -v ON_ERROR_STOP=1 -f "$here/core.sql"

cat > "$ROOT/tray/startserver.sh" <<SH
#!/usr/bin/env bash
# Demo: starts the core server stand-in
cd "\$(dirname "\$0")/../service"
if [ -f core.pid ] && kill -0 "\$(cat core.pid)" 2>/dev/null; then exit 0; fi
setsid nohup java CoreServer.java --port $CORE_PORT --user '$CORE_USER' --password '$CORE_PASSWORD' $p12_args \
  >core.log 2>&1 </dev/null &
echo \$! > core.pid
for i in \$(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/$CORE_PORT) 2>/dev/null && exit 0; sleep 0.5; done
SH
cat > "$ROOT/tray/stopserver.sh" <<'SH'
#!/usr/bin/env bash
# Demo: stops the core server stand-in
cd "$(dirname "$0")/../service"
if [ -f core.pid ]; then kill "$(cat core.pid)" 2>/dev/null || true; rm -f core.pid; sleep 1; fi
SH
cat > "$ROOT/tray/restart.sh" <<'SH'
#!/usr/bin/env bash
# Demo: restarts the core server stand-in
cd "$(dirname "$0")"
bash stopserver.sh
bash startserver.sh
SH
chmod +x "$ROOT"/tray/*.sh

bash "$ROOT/tray/startserver.sh"
cd "$ROOT/tray"
exec java -jar "$jar" --server.port="$TRAY_PORT"
