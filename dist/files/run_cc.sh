#!/bin/sh
# Starts the control centre from this installation folder; "sh run_cc.sh --help" lists the options.
D=$(dirname "$0")
exec java -cp "$D/*" uk.ac.belveno.vazels.cc.ControlCentreStart "$@" --install_dir="$D"
