#!/usr/bin/env bash
# ./app.sh test   installs what the build needs, starts the stand-in chat service, builds and runs all tests
# ./app.sh start  starts the launcher (LoginActivity) under Robolectric with the stand-in service running,
#                 saves target/screen.png and prints the screen's texts
set -euo pipefail
cd "$(dirname "$0")"
HOSTS="api.example chat-backend.example backend.example chat-api.example chat-service.example"

setup() {
    if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
            || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
        apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
    fi
    # Maven puts no AAR on a class path: their classes go into one jar, their resources beside it.
    if [ ! -f aars/aar-classes.jar ]; then
        mvn -B -q -Paars initialize
        rm -rf aars/classes aars/res aars/tmp && mkdir -p aars/classes
        for aar in aars/*.aar; do
            unzip -qo -d aars/tmp "$aar" classes.jar && (cd aars/classes && unzip -qo ../tmp/classes.jar) && rm -rf aars/tmp
        done
        for name in appcompat-v7 library; do
            mkdir -p aars/res/$name && unzip -qo -d aars/tmp aars/$name.aar 'res/*' && mv aars/tmp/res/* aars/res/$name/ && rm -rf aars/tmp
        done
        jar cf aars/aar-classes.jar -C aars/classes .
    fi
}

start_service() {
    mkdir -p target/stub
    if [ ! -f target/stub/trust.p12 ]; then
        san=$(printf 'dns:%s,' $HOSTS)
        keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 30 -dname CN=api.example \
            -ext "SAN=${san%,}" -storetype PKCS12 -keystore target/stub/server.p12 -storepass changeit
        keytool -exportcert -rfc -alias stub -keystore target/stub/server.p12 -storepass changeit -file target/stub/server.crt
        keytool -importcert -noprompt -alias stub -file target/stub/server.crt -storetype PKCS12 \
            -keystore target/stub/trust.p12 -storepass changeit
    fi
    java stubs/ChatService.java target/stub/server.p12 changeit stubs/seed-users.tsv \
        src/main/res/drawable/profile.png > target/stub/service.log 2>&1 &
    service_pid=$!
    trap 'kill $service_pid 2>/dev/null || true' EXIT
    for _ in $(seq 1 60); do
        (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && return 0
        sleep 0.5
    done
    cat target/stub/service.log
    return 1
}

case "${1:-}" in
    test)
        setup
        start_service
        mvn -B test
        ;;
    start)
        setup
        start_service
        mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
        ;;
    *)
        echo "usage: $0 test|start" >&2
        exit 2
        ;;
esac
