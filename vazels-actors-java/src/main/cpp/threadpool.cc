#include "threadpool.h"

#include <thread>

ThreadPool::ThreadPool(int threads) {
  for (int i = 0; i < (threads > 0 ? threads : 1); i++) {
    std::thread(&ThreadPool::work, this).detach();
  }
}

void ThreadPool::submit(std::function<void()> task) {
  std::lock_guard<std::mutex> lock(mutex);
  tasks.push(task);
  ready.notify_one();
}

void ThreadPool::work() {
  while (true) {
    std::function<void()> task;
    {
      std::unique_lock<std::mutex> lock(mutex);
      ready.wait(lock, [this] { return !tasks.empty(); });
      task = tasks.front();
      tasks.pop();
    }
    task();
  }
}
