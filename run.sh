#!/usr/bin/env bash
# Builds the mod and the stand-in host, then starts the mod in the stand-in client.
#   ./run.sh [gameDir] [script]   commands come from the script file, or from standard input
#   WEB_DATA=<folder> ./run.sh …  also starts the outside servers' stand-ins over that data folder
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
mvn -q -B -Dstyle.color=never install -DskipTests >&2
mvn -q -B -Dstyle.color=never dependency:build-classpath -pl oghavenhud -Dmdep.outputFile=target/classpath.txt >&2
exec java -Djdk.net.hosts.file=stubs/web/hosts -Djavax.net.ssl.trustStore=stubs/web/trust.p12 -Djavax.net.ssl.trustStorePassword=standin \
    ${WEB_DATA:+-Dstandin.web="$WEB_DATA"} -cp "oghavenhud/target/classes:$(cat oghavenhud/target/classpath.txt)" \
    standin.boot.Main "${1:-run}" "${@:2}"
