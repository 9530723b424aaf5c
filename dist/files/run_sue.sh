#!/bin/sh
# Template: starts the system under experiment, given the group rank and the host rank.
# Replace it with the one of your system.
