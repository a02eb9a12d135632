#!/bin/bash
# The start: builds the app and runs the host driver (stubs/unity/host/.../UnityHost.java) under
# Robolectric. The game's lines come from standard input. Flags: --deny (permissions left denied),
# --offline (no network at start), --eea (the player is in the EEA), --link=<uri> (opened from a link),
# --plugins=<names>. The app's own console and log output go to target/host.log.
set -e
cd "$(dirname "$0")/../.."
mvn -q -B test-compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/host.cp -Dmdep.includeScope=test >/dev/null
exec java -cp "target/test-classes:target/classes:$(cat target/host.cp)" -Dhost.flags="$*" \
    -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
    org.junit.runner.JUnitCore com.unity3d.player.UnityHost 2>target/host.log
