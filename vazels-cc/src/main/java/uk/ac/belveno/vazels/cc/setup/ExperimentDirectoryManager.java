package uk.ac.belveno.vazels.cc.setup;

import java.io.File;

/**
 * Directory structure:
 * <ul>
 * <li>[experiment_root]
 *    <ul>
 *    <li>The actual experiment start files 
 *    <li>N=1..group_count:            /Group_[N] # N varies from 1 to the number of groups
 *      <ul>
 *        <li>SUE                      /SUE       # where SUE runs
 *        <li>Vazels                   /Vazels 
 *            <ul>
 *            <li>Vazel                /Vazels/Vazel
 *            <li>JAVA_launcher        /Vazels/JAVA_launcher
 *            <li>PYTHON_launcher      /Vazels/PYTHON_launcher
 *            <li>CPP_launcher         /Vazels/CPP_launcher
 *            <li>SHELL_launcher       /Vazels/SHELL_launcher
 *            </ul>
 *      </ul>
 *   <li>Probe_Folder                  /Probe_Folder
 *   <li>Vazel_Conf_Folder             /Vazel_Conf_Folder
 *   <li>Vazel_Workload_Folder         /Vazel_Workload_Folder
 *   <li>Output_Folder                 /Output_Folder
 *   <li>Log_folder                    /Log_Folder
 * </ul> 
 *
 */
public interface ExperimentDirectoryManager {
    /**
     * Every other path handed out is built under this directory.
     */
    File getRootDir();

    File getProbeDir();
    
    /**
     * Groups are numbered from 1; group 1 maps to Group_1 under the root.
     */
    File getGroupDir(int groupNumber);

    File getSUEDir(int groupNumber);
    
    /**
     * The Vazels directory of the given group.
     */
    File getVazelsDir(int groupNumber);
    File getVazelDir(int group);
    
    /**
     * Host indices start at 0 within each group, as in the output and log hierarchies.
     */
    File getVazelConf(int group, int host);
    
    File getLogFile(int group, int host);
    
    File getOutputDir();
    
    /**
     * Per-group directory named by the bare group number, e.g. Output_Folder/2 for group 2.
     */
    File getOutputDir(int group);
    
    File getOutputDir(int group, int host);
    
    File getWorkloadFile(int group, int host);
    File getProtobufArchive();
}
