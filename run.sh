#!/usr/bin/env bash
# ./run.sh test   builds the app and runs every test under Robolectric
# ./run.sh start  starts the app as its host does: SplashScreen, the manifest's launcher, under Robolectric
# Either way the stand-in backend (stubs/ApiServer.java) runs on 127.0.0.1:443 for the run, reached as
# api.cityapp.example through stubs/hosts and a certificate made here with keytool.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
if [ ! -f target/server.p12 ]; then
  keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.cityapp.example \
    -ext SAN=dns:api.cityapp.example -keystore target/server.p12 -storetype PKCS12 -storepass changeit -noprompt
  keytool -exportcert -alias api -keystore target/server.p12 -storepass changeit -file target/server.cer
  keytool -importcert -alias api -file target/server.cer -keystore target/truststore.p12 -storetype PKCS12 \
    -storepass changeit -noprompt
fi
java stubs/ApiServer.java stubs/data 443 target/server.p12 changeit &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break; sleep 0.2; done
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B test -Dtest=StartTest -Dstart.app=true ;;
  *) echo "usage: $0 test|start" >&2; exit 2 ;;
esac
