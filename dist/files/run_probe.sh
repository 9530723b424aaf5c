#!/bin/sh
# Joins this host to the experiment: the probe asks the control centre for its ranks and downloads
# its part, then the vazel starts in Vazels/Vazel in the background.
cd "$(dirname "$0")" || exit 1
java -cp vazels-control.jar uk.ac.belveno.vazels.control.VazelSetup || exit 1
[ -f Vazels/Vazel/vazel.conf ] || { echo "The control centre did not accept this probe"; exit 1; }
cd Vazels/Vazel && nohup sh run.sh > run.out 2>&1 &
