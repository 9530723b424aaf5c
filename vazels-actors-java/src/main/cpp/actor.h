// The API of a C++ actor: a class implementing vazels::Actor, registered under its class name with
// VAZELS_ACTOR(ClassName) in the .cc file that run.sh compiles with the launcher.
#ifndef VAZELS_ACTOR_H
#define VAZELS_ACTOR_H

#include <map>
#include <string>

namespace vazels {

class SnapshotWriter {
public:
  virtual ~SnapshotWriter() {}
  virtual void writeSnapshot(const std::string& title, double value) = 0;
};

class Actor {
public:
  virtual ~Actor() {}
  // Reads and changes the session's values; answers whether the invocation succeeded.
  virtual bool invoke(SnapshotWriter& writer, std::map<std::string, double>& session) = 0;
};

typedef Actor* (*ActorFactory)();

bool registerActor(const std::string& className, ActorFactory factory);

// Serves the requests of <requests fifo> on <threads> threads, answering on <responses fifo>.
int runLauncher(int argc, char** argv);

}

#define VAZELS_ACTOR(cls) \
  static vazels::Actor* vazelsCreate##cls() { return new cls(); } \
  static bool vazelsRegistered##cls = vazels::registerActor(#cls, vazelsCreate##cls);

#endif
