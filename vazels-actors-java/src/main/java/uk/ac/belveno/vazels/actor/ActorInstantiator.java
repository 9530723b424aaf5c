/*
 * Creates an actor by loading the named class and calling its public no-argument constructor,
 * printing the error and returning null on any failure.
 */
package uk.ac.belveno.vazels.actor;

public class ActorInstantiator {
  public static Actor instantiateActor(String className) {
    try {
      return (Actor) Class.forName(className).getConstructor().newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }
}
