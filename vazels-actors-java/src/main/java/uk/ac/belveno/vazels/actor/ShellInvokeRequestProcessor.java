/*
 * Runs a stored shell actor by executing its script with sh, treating exit status zero as success.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Scanner;

import uk.ac.belveno.vazels.api.proto.Actor.ActorMessage;
import uk.ac.belveno.vazels.api.proto.Actor.Value;

public class ShellInvokeRequestProcessor extends AbstractInvokeRequestProcessor {
  private final Map<String, File> actors;

  public ShellInvokeRequestProcessor(ActorMessage request,
      ResponseProcessor processor, Map<String, File> actors) {
    super(request, processor);
    this.actors = actors;
  }

  @Override
  protected boolean doInvoke(String actorName, Map<String, Value> variables)
      throws InterruptedException, IOException {
    ProcessBuilder pb = new ProcessBuilder("sh",
        actors.get(actorName).getAbsolutePath());
    // A null directory makes the child process use this process's working directory.
    pb.directory(null);
    // Stderr is merged into stdout so one reader drains all output, and reading to end of stream
    // before waitFor keeps the script from stalling on a full pipe.
    pb.redirectErrorStream(true);
    Process p = pb.start();

    Scanner scanner = new Scanner(p.getInputStream());
    while (scanner.hasNextLine()) {
      System.out.println(scanner.nextLine());
    }

    return p.waitFor() == 0;
  }
}
