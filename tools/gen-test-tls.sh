#!/usr/bin/env bash
# Test-only TLS + name-resolution material for the stand-in backend. Called by exec-maven-plugin at
# generate-test-resources:  gen-test-tls.sh <outdir>   (outdir = target/tls; nothing binary is committed)
#   hosts           -> -Djdk.net.hosts.file        (backend host names -> 127.0.0.1)
#   backend.p12     -> key + self-signed cert for the in-process HttpsServer (SAN = all HTTPS names)
#   truststore.p12  -> -Djavax.net.ssl.trustStore  (only that cert)
set -euo pipefail
OUT=$1; PASS=changeit
HTTPS_HOSTS="app.marketapp.example wwwimg.marketapp.example wwwimg2.marketapp.example wwwimg3.marketapp.example appbeta.app.example"
HTTP_HOSTS="img.example"

EXTRA_HOSTS="localhost"
KEYTOOL=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
mkdir -p "$OUT"
if [ -f "$OUT/.done" ] && [ "$OUT/.done" -nt "$0" ]; then exit 0; fi
rm -f "$OUT"/backend.p12 "$OUT"/backend.crt "$OUT"/truststore.p12 "$OUT"/hosts "$OUT"/.done

echo "127.0.0.1 $HTTPS_HOSTS $HTTP_HOSTS $EXTRA_HOSTS" > "$OUT/hosts"

san=$(printf 'dns:%s,' $HTTPS_HOSTS); san=${san%,}
"$KEYTOOL" -genkeypair -noprompt -keystore "$OUT/backend.p12" -storetype PKCS12 -storepass $PASS \
  -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=app.marketapp.example, O=stand-in backend (test only)" -ext "SAN=$san"
"$KEYTOOL" -exportcert -keystore "$OUT/backend.p12" -storepass $PASS -alias backend -rfc -file "$OUT/backend.crt"
"$KEYTOOL" -importcert -noprompt -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass $PASS \
  -alias backend -file "$OUT/backend.crt"
touch "$OUT/.done"
echo "gen-test-tls: $OUT (SAN $san)"
