/*
 * Collects one DispatchWorker per host and then runs them all on a shared thread pool. It waits on
 * a CountDownLatch sized to the task count and gathers every worker's messages into one
 * StringBuffer. addTask or addTasks must come before dispatchAll, because the latch size is taken
 * when dispatching starts. Workers stay in the list afterwards, so a second dispatchAll would run
 * the same workers again.
 */
package uk.ac.belveno.vazels.cc.model.command;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import uk.ac.belveno.vazels.cc.model.api.HostInfo;

public class CommandDispatcher
{
  /**
   * 60000 ms, so dispatchAll() with no argument waits up to one minute.
   */
  public static final long DEFAULT_TIMEOUT_IN_MILLIS = 60000L;
  private final ThreadPoolExecutor executorService;

  private final List<DispatchWorker> tasks = new LinkedList<>();

  public CommandDispatcher(ThreadPoolExecutor executorService)
  {
    this.executorService = executorService;
  }

  public void addTasks(Collection<HostInfo> hosts, VazelsCommandFactory commandFactory)
  {
    for (HostInfo host : hosts)
      addTask(host, commandFactory);
  }

  public void addTask(HostInfo host, VazelsCommandFactory commandFactory)
  {
    tasks.add(commandFactory.createCommand(host));
  }

  public String dispatchAll()
  {
    return dispatchAll(DEFAULT_TIMEOUT_IN_MILLIS);
  }

  public String dispatchAll(long timeoutInMillis)
  {
    // One count per queued worker; with no tasks the count is zero, and await returns true at
    // once.
    CountDownLatch latch = new CountDownLatch(tasks.size());
    StringBuffer buffer = new StringBuffer();
    // The thread figure is core pool size minus active threads, e.g. 10 core and 3 active gives 7;
    // it is only a snapshot.
    buffer.append(MessageFormat.format("Dispatching command to {0} vazels; Available threads = {1}\n",
        tasks.size(), executorService.getCorePoolSize() - executorService.getActiveCount()));
    for (DispatchWorker worker : tasks)
    {
      worker.setLatch(latch);
      worker.setBuffer(buffer);
      // The latch and buffer are set before execute, because run needs both; a worker started
      // without them would fail on a null reference.
      executorService.execute(worker);
    }

    try
    {
      // On timeout the unfinished workers keep running and can still append to the buffer after
      // this method has returned its string.
      if (!latch.await(timeoutInMillis, TimeUnit.MILLISECONDS))
        buffer.append("Timeout - some of the tasks did not complete\n");
    }
    catch (InterruptedException e)
    {
      // The interrupt is wrapped unchecked, so the caller gets no partial output.
      throw new RuntimeException(e);
    }

    return buffer.toString();
  }

}
