#!/bin/sh
# Builds the C++ actor launcher with the actors (*.cc) of this folder, then starts it with $1 threads.
g++ -o launcher *.cc launcher.o threadpool.o actor.pb.o -lprotobuf -lpthread || exit 1
exec ./launcher ../Vazel/fifos/CPP_OUTBOUND_FIFO ../Vazel/fifos/CPP_INBOUND_FIFO "$1"
