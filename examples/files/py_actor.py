"""A Python actor: records the session's "load" as the snapshot "py_load" and counts its invocations."""


class CountingActor(object):
    def invoke(self, snapshot_writer, session):
        snapshot_writer.write_snapshot('py_load', session.get('load', 0.0))
        session['count'] = session.get('count', 0.0) + 1
        return True
