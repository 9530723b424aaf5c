/*
 * Reads length-delimited request messages from the request fifo one after another and hands each
 * to the executor as a task made by the factory.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public class RequestsListener implements Runnable {
  private final File fifo;
  private final ExecutorService executorService;
  private final RequestsProcessorFactory factory;

  public RequestsListener(File fifo, ExecutorService executorService,
      RequestsProcessorFactory factory) {
    this.fifo = fifo;
    this.executorService = executorService;
    this.factory = factory;
  }

  @Override
  public void run() {
    try {
      FileInputStream stream = new FileInputStream(fifo);

      while (true) {
        try {
          ActorMessage message = ActorMessage.parseDelimitedFrom(stream);
          if (message == null) {
            // The writer closed the fifo: no more requests come, so the launcher ends once the
            // requests it has taken are done.
            executorService.shutdown();
            return;
          }
          // An error for one message, such as the exception the factory throws for an unknown
          // code, is printed and the loop moves on to the next message.
          executorService.execute(factory.createRequestProcessor(message));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      // If the fifo cannot be opened, the listener ends with an unchecked exception.
      throw new RuntimeException(e);
    }
  }
}
