#!/bin/sh
# Template: stops the system under experiment. Replace it with the one of your system.
