/*
 * Writes each message length-delimited to the response fifo, opening the fifo in append mode and
 * closing it on every call.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;

public class ResponseProcessorImpl implements ResponseProcessor {
  private final File fifo;

  public ResponseProcessorImpl(File fifo) {
    this.fifo = fifo;
  }

  /**
   * The method is synchronized so that replies and snapshots from different pool threads never
   * interleave their bytes.
   */
  @Override
  public synchronized void writeResponse(ActorMessage.Builder builder)
      throws IOException {
    OutputStream stream = new FileOutputStream(fifo, true);

    try {
      builder.build().writeDelimitedTo(stream);
    } finally {
      stream.close();
    }
  }
}
