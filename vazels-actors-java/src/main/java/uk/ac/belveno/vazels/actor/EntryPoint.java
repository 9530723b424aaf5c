/*
 * Starts a launcher from four command-line arguments: request fifo path, response fifo path,
 * thread count and keep-alive in milliseconds. Requests run on a fixed-size pool with an unbounded
 * queue. The calling thread then blocks in the listener until the request stream ends.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EntryPoint {
  public static void run(String[] args, RequestProcessorAbstractFactory factory) {
    File fifo = new File(args[0]);
    File responseFifo = new File(args[1]);
    int poolSize = Integer.parseInt(args[2]);
    long keepAlive = Long.parseLong(args[3]);

    ThreadPoolExecutor service = new ThreadPoolExecutor(poolSize, poolSize,
        keepAlive, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    ResponseProcessorImpl processor = new ResponseProcessorImpl(responseFifo);

    System.out.println("Launcher started");
    new RequestsListener(fifo, service, factory.createRequestsProcessorFactory(processor)).run();
  }
}
