// Entry point of the C++ actor launcher: usage launcher <requests fifo> <responses fifo> <threads>.
#include "actor.h"

int main(int argc, char** argv) {
  return vazels::runLauncher(argc, argv);
}
