#!/bin/sh
# Starts the shell actor launcher with $1 threads; a shell actor's class is the path of its script.
exec java -cp '*' uk.ac.belveno.vazels.actor.ShellEntryPoint ../Vazel/fifos/SHELL_OUTBOUND_FIFO ../Vazel/fifos/SHELL_INBOUND_FIFO "$1" 60000
