#!/usr/bin/env bash
# Makes, when missing, the local server's key and certificate (server.p12, PKCS12) and the store
# that trusts it (truststore.jks) in <outdir>, for every name in the hosts file beside this script.
# They are made on each machine at run time and never committed. Password: changeit.
set -euo pipefail
out="${1:?usage: make-cert.sh <outdir>}"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
if [ -f "$out/server.p12" ] && [ -f "$out/truststore.jks" ]; then
  exit 0
fi
rm -f "$out/server.p12" "$out/truststore.jks" "$out/server.crt"
san="ip:127.0.0.1"
for name in $(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) print $i }' "$here/hosts" | sort -uf); do
  # A certificate name may hold letters, digits and hyphens only: other first labels become "*".
  if [[ ! "$name" =~ ^[A-Za-z0-9.-]+$ ]]; then
    name="*.${name#*.}"
  fi
  san="$san,dns:$name"
done
keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias localserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localserver" \
  -ext "SAN=$san" -ext "BC=ca:true" >/dev/null 2>&1
keytool -exportcert -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -alias localserver \
  -file "$out/server.crt" -rfc >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$out/truststore.jks" -storetype JKS -storepass changeit \
  -alias localserver -file "$out/server.crt" >/dev/null 2>&1
