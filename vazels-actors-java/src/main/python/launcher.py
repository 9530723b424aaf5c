"""The Python actor launcher: usage launcher.py <requests fifo> <responses fifo> <threads>.

Reads delimited ActorMessages from the requests fifo and writes its answers and the actors'
snapshots to the responses fifo, as the Java launcher does. An actor's class is named
module.Class, importable from this folder; the class has invoke(snapshot_writer, session),
where session maps names to floats and snapshot_writer.write_snapshot(title, value) records a
snapshot, and answers whether the invocation succeeded.
"""
import importlib
import os
import sys
import threading
import traceback

from google.protobuf.internal.decoder import _DecodeVarint32
from google.protobuf.internal.encoder import _VarintBytes

import actor_pb2
from ThreadPool import ThreadPool

lock = threading.Lock()
actors = {}


def load_class(name):
    module, _, cls = name.rpartition('.')
    return getattr(importlib.import_module(module), cls)


def read_message(requests):
    """Reads one delimited message, or returns None at the end of the stream."""
    prefix = b''
    while True:
        byte = requests.read(1)
        if not byte:
            return None
        prefix += byte
        if byte[0] < 0x80:
            break
    size = _DecodeVarint32(prefix, 0)[0]
    data = b''
    while len(data) < size:
        chunk = requests.read(size - len(data))
        if not chunk:
            return None
        data += chunk
    message = actor_pb2.ActorMessage()
    message.ParseFromString(data)
    return message


def respond(responses, code, request_id, content):
    message = actor_pb2.ActorMessage(code=code, content=content.SerializeToString())
    if request_id:
        message.request_id = request_id
    data = message.SerializeToString()
    with lock:
        responses.write(_VarintBytes(len(data)) + data)
        responses.flush()


class SnapshotWriter(object):
    def __init__(self, responses, actor):
        self.responses = responses
        self.actor = actor

    def write_snapshot(self, title, value):
        content = actor_pb2.SnapshotContent(actor_name=self.actor, title=title)
        content.value.double_value = value
        respond(self.responses, actor_pb2.SNAPSHOT, None, content)


def invoke(responses, request):
    content = actor_pb2.InvokeContent()
    content.ParseFromString(request.content)
    session = dict((entry.key, entry.value.double_value) for entry in content.session.entries)
    success = False
    try:
        actor = actors.get(content.actor_name)
        success = bool(actor and actor.invoke(SnapshotWriter(responses, content.actor_name), session))
    except Exception:
        traceback.print_exc()
    response = actor_pb2.InvokeResponseContent(success=success)
    for key, value in session.items():
        response.session.entries.add(key=key).value.double_value = value
    respond(responses, actor_pb2.INVOKE_RESPONSE, request.request_id, response)


def main(argv):
    sys.path.insert(0, os.getcwd())
    pool = ThreadPool(int(argv[3]))
    requests = open(argv[1], 'rb', buffering=0)
    responses = open(argv[2], 'wb', buffering=0)
    print('Launcher started', flush=True)
    while True:
        request = read_message(requests)
        if request is None:
            return
        if request.code == actor_pb2.ADD_ACTOR:
            content = actor_pb2.AddActorContent()
            content.ParseFromString(request.content)
            try:
                actors[content.actor_name] = load_class(content.actor_class)()
            except Exception:
                traceback.print_exc()
        elif request.code == actor_pb2.HAS_ACTOR:
            content = actor_pb2.HasActorContent()
            content.ParseFromString(request.content)
            try:
                load_class(content.actor_class)
                result = True
            except Exception:
                result = False
            respond(responses, actor_pb2.HAS_ACTOR_RESPONSE, request.request_id,
                    actor_pb2.HasActorResponseContent(result=result))
        elif request.code == actor_pb2.INVOKE:
            pool.submit(invoke, responses, request)


if __name__ == '__main__':
    main(sys.argv)
