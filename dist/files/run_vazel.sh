#!/bin/sh
# Starts the vazel of this folder (Vazels/Vazel). The rmiregistry it may start finds the remote
# interfaces through CLASSPATH.
cd "$(dirname "$0")" || exit 1
CLASSPATH='*'
export CLASSPATH
exec java -Djava.security.policy=vazel_security.policy uk.ac.belveno.vazels.control.VazelStart
