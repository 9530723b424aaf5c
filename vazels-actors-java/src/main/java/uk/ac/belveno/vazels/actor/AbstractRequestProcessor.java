/*
 * Runs the work for one request message: run calls the subclass's doRun and prints any Exception
 * it throws instead of letting it reach the running thread.
 */
package uk.ac.belveno.vazels.actor;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public abstract class AbstractRequestProcessor implements Runnable {
  protected final ActorMessage request;

  public AbstractRequestProcessor(ActorMessage request) {
    this.request = request;
  }

  @Override
  public final void run() {
    try {
      doRun();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected abstract void doRun() throws Exception;
}
