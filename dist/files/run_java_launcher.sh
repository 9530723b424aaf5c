#!/bin/sh
# Starts the Java actor launcher with $1 threads; the actor jars in this folder are on its classpath.
exec java -cp '*' uk.ac.belveno.vazels.actor.JavaEntryPoint ../Vazel/fifos/JAVA_OUTBOUND_FIFO ../Vazel/fifos/JAVA_INBOUND_FIFO "$1" 60000
