#!/bin/sh
# The command-line client of the control centre; "sh cc_client.sh help" lists its commands.
D=$(dirname "$0")
exec java -Djava.security.policy="$D/vazel_security.policy" -cp "$D/vazels-client.jar:$D/vazels-control.jar" uk.ac.belveno.vazels.cc.client.CommandLineClient "$@"
