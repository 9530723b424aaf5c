#!/bin/sh
# A shell actor: succeeds when it exits with 0.
echo "shell actor invoked"
