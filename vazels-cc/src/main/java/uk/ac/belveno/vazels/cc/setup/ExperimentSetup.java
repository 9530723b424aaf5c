package uk.ac.belveno.vazels.cc.setup;

/**
 * This is the main interface to the setup class that prepares a folder structure
 * that allows experiments to be run.
 * <ul>
 * <li>It creates a hierarchy of empty folders (use {@link ExperimentDirectoryManager} to retrieve any folders 
 * you are interested in). 
 * <li>It adds binaries and scripts for running the experiment, 
 * <li>and a probe for running on the controller instance of your cloud.
 * </ul>
 *
 */
public interface ExperimentSetup {
    /**
     * Builds the whole experiment tree from scratch; directories that already exist are reused,
     * and copied files are overwritten.
     */
    void setup();
}
