// A fixed pool of threads running submitted tasks in order of submission.
#ifndef VAZELS_THREADPOOL_H
#define VAZELS_THREADPOOL_H

#include <condition_variable>
#include <functional>
#include <mutex>
#include <queue>

class ThreadPool {
public:
  explicit ThreadPool(int threads);
  void submit(std::function<void()> task);

private:
  void work();
  std::mutex mutex;
  std::condition_variable ready;
  std::queue<std::function<void()> > tasks;
};

#endif
