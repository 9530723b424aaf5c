"""A fixed pool of threads running submitted tasks in order of submission."""
import queue
import threading


class ThreadPool(object):
    def __init__(self, threads):
        self.tasks = queue.Queue()
        for _ in range(max(threads, 1)):
            threading.Thread(target=self._work, daemon=True).start()

    def submit(self, task, *args):
        self.tasks.put((task, args))

    def _work(self):
        while True:
            task, args = self.tasks.get()
            task(*args)
