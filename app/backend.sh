#!/bin/bash
# Settings that point the app's JVM at the backend stand-in (stubs/backend) on this machine:
# target/backend/hosts maps every host name the code uses to 127.0.0.1 (read through -Djdk.net.hosts.file; a name
# not listed does not resolve, so nothing leaves the machine), and target/backend/{server,trust}.jks hold a
# self-signed certificate for those names, made here with keytool, for the server and the app's trust store.
set -e
cd "$(dirname "$0")"
D=target/backend; mkdir -p $D
HOSTS=$(grep -rhoE 'https?://[a-zA-Z0-9.-]+' ../src/main/java | sed -E 's#https?://##' | grep -v '^[0-9.]*$' | sort -u)
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > $D/hosts.new
cmp -s $D/hosts.new $D/hosts || mv $D/hosts.new $D/hosts; rm -f $D/hosts.new
if [ ! -s $D/trust.jks ] || [ $D/hosts -nt $D/trust.jks ]; then
  rm -f $D/server.jks $D/trust.jks $D/server.cer
  SAN=$(echo localhost $HOSTS | tr ' ' '\n' | sed 's/^/dns:/' | paste -sd,),ip:127.0.0.1
  keytool -genkeypair -keystore $D/server.jks -storepass changeit -keypass changeit -alias backend -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$SAN" -noprompt >/dev/null 2>&1
  keytool -exportcert -keystore $D/server.jks -storepass changeit -alias backend -rfc -file $D/server.cer >/dev/null 2>&1
  keytool -importcert -keystore $D/trust.jks -storepass changeit -alias backend -file $D/server.cer -noprompt >/dev/null 2>&1
fi
