#!/bin/sh
# Kills the process $1 and all its descendants.
for child in $(pgrep -P "$1"); do
  sh "$0" "$child"
done
kill "$1" 2> /dev/null
