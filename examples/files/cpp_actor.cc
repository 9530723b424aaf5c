// A C++ actor: records the session's "load" as the snapshot "cpp_load" and counts its invocations.
#include "actor.h"

class CountingActor : public vazels::Actor {
public:
  bool invoke(vazels::SnapshotWriter& writer, std::map<std::string, double>& session) {
    writer.writeSnapshot("cpp_load", session["load"]);
    session["count"] += 1;
    return true;
  }
};

VAZELS_ACTOR(CountingActor)
