/*
 * Runs one command against one host and reports the result. Subclasses put the remote call in
 * doRun. run appends a success or failure line to a StringBuffer shared with the other workers,
 * with a stack trace on failure, and counts down a shared latch. The dispatcher must call setLatch
 * and setBuffer before the worker runs.
 */
package uk.ac.belveno.vazels.cc.model.command;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.concurrent.CountDownLatch;

import uk.ac.belveno.vazels.cc.model.api.ControlServiceProvider;
import uk.ac.belveno.vazels.cc.model.api.HostInfo;

/**
 * Implements a command to be dispatched in parallel to a batch of hosts
 * Implementing classes provide the command itself in doRun()
 */
public abstract class DispatchWorker implements Runnable
{
  protected final ControlServiceProvider provider;
  private final HostInfo hostInfo;
  private CountDownLatch latch;
  /**
   * StringBuffer's synchronized append keeps each line from a worker whole when several threads
   * append to it.
   */
  private StringBuffer buffer;

  public DispatchWorker(ControlServiceProvider provider, HostInfo hostInfo)
  {
    this.provider = provider;
    this.hostInfo = hostInfo;
  }
  
  /**
   * A newline is added to every line, so callers pass text without one.
   */
  protected final void output(String line)
  {
    buffer.append(line + "\n");
  }

  public final void setLatch(CountDownLatch latch)
  {
    this.latch = latch;
  }

  public final void setBuffer(StringBuffer buffer)
  {
    this.buffer = buffer;
  }

  /**
   * Example: a success on group 2 "web", host rank 0 gives "Command successful on <host> (group
   * rank = 2, group name = web, host rank = 0)".
   */
  private void report(boolean success)
  {
    output(MessageFormat.format("Command {0} on {1} (group rank = {2}, group name = {3}, host rank = {4})",
        success ? "successful" : "failed", hostInfo.host, hostInfo.groupRank, hostInfo.groupName, hostInfo.hostRank));
  }

  @Override
  public final void run()
  {
    // Only Exception is caught; an Error escapes, although the finally still counts down.
    try
    {
      doRun();
      report(true);
    }
    catch (Exception e)
    {
      report(false);
      reportException(e);
    }
    finally
    {
      // Counting down in finally lets the dispatcher's await finish even when doRun fails.
      latch.countDown();
    }
  }

  /**
   * The full stack trace goes into the shared buffer, after the failure line.
   */
  protected void reportException(Exception e)
  {
    StringWriter writer = new StringWriter();
    e.printStackTrace(new PrintWriter(writer));
    output(writer.toString());
  }

  protected abstract void doRun() throws Exception;

}
