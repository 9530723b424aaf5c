#!/bin/sh
# Starts the Python actor launcher with $1 threads; actor modules in this folder can be imported.
exec /usr/bin/python3 -u launcher.py ../Vazel/fifos/PYTHON_OUTBOUND_FIFO ../Vazel/fifos/PYTHON_INBOUND_FIFO "$1"
