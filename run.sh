#!/bin/sh
# Starts textflow in its applet host, IcedTea-Web: ./run.sh TOPIC SCORE (database host DB_HOST, else localhost).
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target
# all-permissions asks for signed jars: a key is made once under target/
[ -f target/key.jks ] || keytool -genkeypair -keystore target/key.jks -storepass textflow -alias textflow -dname CN=textflow -keyalg RSA -validity 3650
for jar in target/*.jar; do
  jarsigner -keystore target/key.jks -storepass textflow "$jar" textflow
done
exec javaws -Xnofork -Xtrustall -J-Ddb.host="${DB_HOST:-localhost}" -jnlp textflow.jnlp -param topic="$1" -param score="$2"
