#!/usr/bin/env bash
# Starts the VBox device stand-in and the app as a TV under Robolectric.
# Reads commands from standard input; see README.md ("Start").
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >&2
exec java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.zentevia.run.AppSession "$@"
