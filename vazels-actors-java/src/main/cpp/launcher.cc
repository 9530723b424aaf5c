// The C++ actor launcher: reads delimited ActorMessages from the requests fifo and writes its
// answers and the actors' snapshots to the responses fifo, as the Java launcher does.
#include <fcntl.h>
#include <unistd.h>

#include <cstdlib>
#include <exception>
#include <iostream>
#include <memory>
#include <mutex>

#include <google/protobuf/io/zero_copy_stream_impl.h>
#include <google/protobuf/util/delimited_message_util.h>

#include "actor.h"
#include "actor.pb.h"
#include "threadpool.h"

using namespace uk::ac::belveno::vazels::api::proto;

namespace vazels {

static std::map<std::string, ActorFactory>& registry() {
  static std::map<std::string, ActorFactory> factories;
  return factories;
}

bool registerActor(const std::string& className, ActorFactory factory) {
  registry()[className] = factory;
  return true;
}

static std::mutex lock;
static std::map<std::string, std::shared_ptr<Actor> > actors;
static int responses = -1;

static void respond(Code code, const std::string& requestId, const google::protobuf::Message& content) {
  ActorMessage message;
  message.set_code(code);
  if (!requestId.empty()) {
    message.set_request_id(requestId);
  }
  message.set_content(content.SerializeAsString());
  std::string bytes;
  google::protobuf::io::StringOutputStream out(&bytes);
  google::protobuf::util::SerializeDelimitedToZeroCopyStream(message, &out);
  std::lock_guard<std::mutex> guard(lock);
  if (write(responses, bytes.data(), bytes.size()) != (ssize_t) bytes.size()) {
    std::cerr << "could not write a response" << std::endl;
  }
}

class FifoSnapshotWriter : public SnapshotWriter {
public:
  explicit FifoSnapshotWriter(const std::string& actor) : actor(actor) {}
  void writeSnapshot(const std::string& title, double value) {
    SnapshotContent content;
    content.set_actor_name(actor);
    content.set_title(title);
    content.mutable_value()->set_double_value(value);
    respond(SNAPSHOT, "", content);
  }
private:
  std::string actor;
};

static void invoke(const ActorMessage& request) {
  InvokeContent content;
  content.ParseFromString(request.content());
  std::shared_ptr<Actor> actor;
  {
    std::lock_guard<std::mutex> guard(lock);
    actor = actors[content.actor_name()];
  }
  std::map<std::string, double> session;
  for (const SessionEntry& entry : content.session().entries()) {
    session[entry.key()] = entry.value().double_value();
  }
  InvokeResponseContent response;
  FifoSnapshotWriter writer(content.actor_name());
  bool success = false;
  try {
    success = actor && actor->invoke(writer, session);
  } catch (const std::exception& e) {
    // An actor that throws fails its invocation, as in the Java and Python launchers.
    std::cerr << content.actor_name() << ": " << e.what() << std::endl;
  } catch (...) {
    std::cerr << content.actor_name() << " threw" << std::endl;
  }
  response.set_success(success);
  for (const auto& value : session) {
    SessionEntry* entry = response.mutable_session()->add_entries();
    entry->set_key(value.first);
    entry->mutable_value()->set_double_value(value.second);
  }
  respond(INVOKE_RESPONSE, request.request_id(), response);
}

int runLauncher(int argc, char** argv) {
  if (argc < 4) {
    std::cerr << "usage: launcher <requests fifo> <responses fifo> <threads>" << std::endl;
    return 1;
  }
  // Never destroyed: its idle workers wait on it until the process ends.
  ThreadPool& pool = *new ThreadPool(atoi(argv[3]));
  int requests = open(argv[1], O_RDONLY);
  responses = open(argv[2], O_WRONLY);
  if (requests < 0 || responses < 0) {
    std::cerr << "could not open the fifos" << std::endl;
    return 1;
  }
  std::cout << "Launcher started" << std::endl;
  google::protobuf::io::FileInputStream in(requests);
  while (true) {
    ActorMessage request;
    bool eof = false;
    if (!google::protobuf::util::ParseDelimitedFromZeroCopyStream(&request, &in, &eof)) {
      if (eof) {
        return 0;
      }
      std::cerr << "could not read a request" << std::endl;
      continue;
    }
    if (request.code() == ADD_ACTOR) {
      AddActorContent content;
      content.ParseFromString(request.content());
      auto factory = registry().find(content.actor_class());
      std::lock_guard<std::mutex> guard(lock);
      actors[content.actor_name()].reset(factory == registry().end() ? nullptr : factory->second());
    } else if (request.code() == HAS_ACTOR) {
      HasActorContent content;
      content.ParseFromString(request.content());
      HasActorResponseContent response;
      response.set_result(registry().count(content.actor_class()) > 0);
      respond(HAS_ACTOR_RESPONSE, request.request_id(), response);
    } else if (request.code() == INVOKE) {
      pool.submit([request] { invoke(request); });
    }
  }
}

}
