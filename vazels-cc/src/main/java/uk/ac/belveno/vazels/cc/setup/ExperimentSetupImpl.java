/*
 * Builds the on-disk folder tree for one experiment described by a StartupObject and answers path
 * queries into that tree. setup() creates the root, then for each group a SUE folder, a Vazel
 * folder and four launcher folders, filling them with scripts and binaries copied from the install
 * directory; it then adds the probe folder, a serialized copy of the experiment, and the config,
 * workload, output and log folders. The path getters only compute File objects from the root and
 * never touch the disk, so setup and callers agree on one naming scheme. Folders are made one
 * level at a time, so the order of steps in setup() matters: a parent must exist before its
 * children.
 */
package uk.ac.belveno.vazels.cc.setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import uk.ac.belveno.vazels.api.pipe.Pipe;
import uk.ac.belveno.vazels.control.StartupObject;
import uk.ac.belveno.vazels.control.VazelSetup;

public class ExperimentSetupImpl implements ExperimentSetup, ExperimentDirectoryManager {
    /**
     * File names looked up in the install directory, plus the folder names used in the tree;
     * several run scripts are copied under the shared name run.sh.
     */
    private static final String VAZELS_PROTOS_TAR_GZ         = "vazels-protos.tar.gz";
    private static final String THREAD_POOL_PY               = "ThreadPool.py";
    private static final String LAUNCHER_PY                  = "launcher.py";
    private static final String ACTOR_PB2_PY                 = "actor_pb2.py";
    private static final String STOP_SH                      = "stop.sh";
    private static final String STOP_SUE_SH                  = "stop_sue.sh";
    private static final String ACTOR_H                      = "actor.h";
    private static final String ACTOR_PB_O                   = "actor.pb.o";
    private static final String THREADPOOL_O                 = "threadpool.o";
    private static final String LAUNCHER_O                   = "launcher.o";
    private static final String MAIN_CC                      = "main.cc";
    private static final String VAZEL_WORKLOAD_FOLDER        = "Vazel_Workload_Folder";
    private static final String LOG_FOLDER                   = "Log_Folder";
    private static final String OUTPUT_FOLDER                = "Output_Folder";
    private static final String KILL_LAUNCHER_SH             = "kill_launcher.sh";
    private static final String SHELL_LAUNCHER               = "SHELL_launcher";
    private static final String PYTHON_LAUNCHER              = "PYTHON_launcher";
    private static final String CPP_LAUNCHER                 = "CPP_launcher";
    private static final String JAVA_LAUNCHER                = "JAVA_launcher";
    private static final String OUTPUT                       = "output";
    private static final String DOWNLOAD                     = "download";
    private static final String CONFIG                       = "config";
    private static final String FIFOS                        = "fifos";
    private static final String VAZELS                       = "Vazels";
    private static final String VAZEL                        = "Vazel";
    private static final String VAZEL_CONF_FOLDER            = "Vazel_Conf_Folder";
    private static final String SUE                          = "SUE";
    private static final String PROBE_FOLDER                 = "Probe_Folder";
    private static final String IDENTITY                     = "identity";
    private static final String RUN_PROBE_SH                 = "run_probe.sh";
    private static final String RUN_SHELL_LAUNCHER_SH        = "run_shell_launcher.sh";
    private static final String RUN_PY_LAUNCHER_SH           = "run_py_launcher.sh";
    private static final String RUN_CPP_LAUNCHER_SH          = "run_cpp_launcher.sh";
    private static final String VAZELS_ACTORS_JAVA_JAR       = "vazels-actors-java.jar";
    private static final String VAZELS_ACTORS_API_JAVA_JAR   = "vazels-actors-api-java.jar";
    private static final String RUN_JAVA_LAUNCHER_SH         = "run_java_launcher.sh";
    private static final String LOG4J_PROPS                  = "log4j.props";
    private static final String VAZEL_SECURITY_POLICY        = "vazel_security.policy";
    private static final String VAZELS_IMPL_JAR              = "vazels-impl.jar";
    private static final String VAZELS_CONTROL_JAR           = "vazels-control.jar";
    private static final String VAZELS_API_JAR               = "vazels-api.jar";
    private static final String SIENA_JAR                    = "siena.jar";
    private static final String PROTOBUF_JAVA_3_25_5_JAR     = "protobuf-java-3.25.5.jar";
    private static final String LOG4J_1_2_15_JAR             = "log4j-1.2.15.jar";
    private static final String COMMONS_NET_2_0_JAR          = "commons-net-2.0.jar";
    private static final String COMMONS_LOGGING_1_1_1_JAR    = "commons-logging-1.1.1.jar";
    private static final String VAZELS_ACTORS_API_SPEC_JAR   = "vazels-actors-api-spec.jar";
    private static final String RUN_SH                       = "run.sh";
    private static final String RUN_VAZEL_SH                 = "run_vazel.sh";
    private static final String RUN_SUE_SH                   = "run_sue.sh";
    /**
     * Supplies the root and install directories, the SSH identity file, the group count and the
     * hosts per group; the same object is serialized into the probe folder.
     */
    private final StartupObject experiment;

    /**
     * @param experiment
     *            the experiment described by this object will be created
     *            according to our naming conventions
     */
    public ExperimentSetupImpl(StartupObject experiment) {
        this.experiment = experiment;
    }

    /**
     * Create the directory structure for the indicated experiment.
     */
    @Override
    public void setup() {
        // The root is created first because every other folder is created with a single-level
        // mkdir beneath it.
        createDir(experiment.experimentRootDir, "experiment");
        final File identityFile = experiment.sshServerIdentityFile;
        // Groups are numbered from 1, matching Group_1 upwards; with a group count of zero no
        // group folders are made, but the probe, config, workload, output and log folders still
        // are.
        for (int i = 1; i <= experiment.getGroupCount(); i++) {
            createDir(getGroupDir(i), "group");
            
            final File sueDir = getSUEDir(i);
            createDir(sueDir, "SUE");
            // The SUE scripts are renamed, so every group's SUE folder holds run.sh and stop.sh
            // whatever their names in the install directory.
            copyDistFileToDir(RUN_SUE_SH, sueDir, RUN_SH);
            copyDistFileToDir(STOP_SUE_SH, sueDir, STOP_SH);
            
            final File vazelsDir = getVazelsDir(i);
            createDir(vazelsDir, VAZELS);
            
            final File vazelDir = getVazelDir(i);
            createDir(vazelDir, VAZEL);
            copyDistFileToDir(RUN_VAZEL_SH, vazelDir, RUN_SH);
            copyDistFileToDir(VAZELS_ACTORS_API_SPEC_JAR, vazelDir);
            copyDistFileToDir(COMMONS_LOGGING_1_1_1_JAR, vazelDir);
            copyDistFileToDir(COMMONS_NET_2_0_JAR, vazelDir);
            copyDistFileToDir(LOG4J_1_2_15_JAR, vazelDir);
            copyDistFileToDir(PROTOBUF_JAVA_3_25_5_JAR, vazelDir);
            copyDistFileToDir(SIENA_JAR, vazelDir);
            copyDistFileToDir(VAZELS_API_JAR, vazelDir);
            copyDistFileToDir(VAZELS_CONTROL_JAR, vazelDir);
            copyDistFileToDir(VAZELS_IMPL_JAR, vazelDir);
            copyDistFileToDir(VAZEL_SECURITY_POLICY, vazelDir);
            copyDistFileToDir(KILL_LAUNCHER_SH, vazelDir);
            // The SSH key is stored under the fixed name "identity" in each Vazel folder.
            copyIdentityFile(identityFile, vazelDir);
            copyDistFileToDir(LOG4J_PROPS, vazelDir);
            // These four subfolders are made with plain mkdir, and a folder that already exists is
            // left as it is.
            new File(vazelDir, FIFOS).mkdir();
            new File(vazelDir, CONFIG).mkdir();
            new File(vazelDir, DOWNLOAD).mkdir();
            new File(vazelDir, OUTPUT).mkdir();
            
            // Launcher folders are built directly under the Vazels folder rather than through a
            // getter, since the interface exposes none for them.
            final File javaLauncherDir = new File(vazelsDir, JAVA_LAUNCHER);
            createDir(javaLauncherDir, "java launcher");
            copyDistFileToDir(RUN_JAVA_LAUNCHER_SH, javaLauncherDir, RUN_SH);
            copyDistFileToDir(VAZELS_ACTORS_API_SPEC_JAR, javaLauncherDir);
            copyDistFileToDir(VAZELS_ACTORS_API_JAVA_JAR, javaLauncherDir);
            copyDistFileToDir(VAZELS_ACTORS_JAVA_JAR, javaLauncherDir);
            copyDistFileToDir(PROTOBUF_JAVA_3_25_5_JAR, javaLauncherDir);
            final File cppLauncherDir = new File(vazelsDir, CPP_LAUNCHER);
            createDir(cppLauncherDir, "cpp launcher");
            copyDistFileToDir(RUN_CPP_LAUNCHER_SH, cppLauncherDir, RUN_SH);
            copyDistFileToDir(MAIN_CC, cppLauncherDir);
            copyDistFileToDir(LAUNCHER_O, cppLauncherDir);
            copyDistFileToDir(THREADPOOL_O, cppLauncherDir);
            copyDistFileToDir(ACTOR_PB_O, cppLauncherDir);
            copyDistFileToDir(ACTOR_H, cppLauncherDir);

            final File pythonLauncherDir = new File(vazelsDir, PYTHON_LAUNCHER);
            createDir(pythonLauncherDir, "python launcher");
            copyDistFileToDir(RUN_PY_LAUNCHER_SH, pythonLauncherDir, RUN_SH);
            copyDistFileToDir(ACTOR_PB2_PY, pythonLauncherDir);
            copyDistFileToDir(LAUNCHER_PY, pythonLauncherDir);
            copyDistFileToDir(THREAD_POOL_PY, pythonLauncherDir);
            
            final File shellLauncherDir = new File(vazelsDir, SHELL_LAUNCHER);
            createDir(shellLauncherDir, "shell launcher");
            copyDistFileToDir(RUN_SHELL_LAUNCHER_SH, shellLauncherDir, RUN_SH);
            copyDistFileToDir(VAZELS_ACTORS_API_SPEC_JAR, shellLauncherDir);
            copyDistFileToDir(VAZELS_ACTORS_JAVA_JAR, shellLauncherDir);
            copyDistFileToDir(PROTOBUF_JAVA_3_25_5_JAR, shellLauncherDir);
            
        }
        final File probeDir = getProbeDir();
        createDir(probeDir, "probe");
        copyDistFileToDir(RUN_PROBE_SH, probeDir);
        copyDistFileToDir(VAZELS_CONTROL_JAR, probeDir);
        // The probe folder keeps the key under its original file name, unlike the Vazel folders,
        // which use "identity".
        copyIdentityFile(identityFile, probeDir, experiment.sshServerIdentityFile.getName());
        // Placed at the root so that getProtobufArchive() finds it.
        copyDistFileToDir(VAZELS_PROTOS_TAR_GZ, getRootDir());
        
        // Must run after the probe folder exists, since the serialized experiment is written
        // inside it.
        saveProperties();
        
        createDir(getVazelConfDir(), "vazel conf");
        createDir(getWorkloadDir(), "workload");
        
        final File outputDir = getOutputDir();
        createDir(outputDir, "output");
        // Output and log trees both get one subfolder per group and per host, which
        // getOutputDir(group, host) and getLogFile(group, host) later resolve.
        createHierarchy(outputDir);
        
        final File logDir = getLogDir();
        createDir(logDir, "log");
        createHierarchy(logDir);
    }

    /**
     * Serializes the whole StartupObject with Java serialization into the probe folder, under the
     * name taken from VazelSetup.PROBE_PROPERTIES; any IOException is rethrown unchecked, so
     * setup() stops at that point.
     */
    private void saveProperties() {
        try {
            final OutputStream stream = new FileOutputStream(new File(getProbeDir(), VazelSetup.PROBE_PROPERTIES));
            try {
                new ObjectOutputStream(stream).writeObject(experiment);
            } 
            finally {
                stream.close();
            }
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    private File getLogDir() {
        return new File(getRootDir(), LOG_FOLDER);
    }

    /**
     * Creates dir/<group>/<host> for every group and host. Groups run 1..count, but hostsPerGroup
     * is a zero-based list read at i-1, and hosts are numbered from 0. For example, two groups
     * with hostsPerGroup [3, 1] give 1/0, 1/1, 1/2 and 2/0.
     */
    private void createHierarchy(File dir) {
        for (int i = 1; i <= experiment.getGroupCount(); i++) {
            final File groupDir = new File(dir, "" + i);
            createDir(groupDir, "group " + i);
            for (int j = 0; j < experiment.hostsPerGroup.get(i-1); j++) {
                createDir(new File(groupDir, "" + j), "host " + j);
            }
        }
    }

    @Override
    public File getOutputDir() {
        return new File(getRootDir(), OUTPUT_FOLDER);
    }

    private void copyIdentityFile(File identityFile, File destinationDir) {
        copyIdentityFile(identityFile, destinationDir, IDENTITY);
    }

    /**
     * The permissions are set by first clearing execute, write and read for everyone (ownerOnly
     * false), then restoring read for the owner alone.
     */
    private void copyIdentityFile(File identityFile, File destinationDir, String destinationName) {
        final File destination = new File(destinationDir, destinationName);
        copyFile(identityFile, destination);
        // leave the key readable by its owner only
        destination.setExecutable(false, false);
        destination.setWritable(false, false);
        destination.setReadable(false, false);
        destination.setReadable(true);
    }

    /**
     * mkdir creates only the last level, so the parent must already exist. The exists check lets
     * setup() run again over an existing tree. On failure the message puts the label before the
     * path, e.g. "Could not create group directory <root>/Group_1".
     */
    private void createDir(File dir, String what) {
        if (!dir.exists()) {
            if(!dir.mkdir()){
                throw new RuntimeException(MessageFormat.format("Could not create {1} directory {0}", dir, what));
            }
        }
    }

    /**
     * Sources always come from the install directory. Opening a FileOutputStream truncates any
     * existing destination, so rerunning setup() replaces earlier copies.
     */
    private void copyDistFileToDir(String distFile, File destinationDir, String destinationName) {
        copyFile(new File(experiment.installDir, distFile), new File(destinationDir, destinationName));
    }

    /**
     * Keeps the file's own name at the destination.
     */
    private void copyDistFileToDir(String distFile, File destinationDir) {
        copyDistFileToDir(distFile, destinationDir, distFile);
    }

    /**
     * No range check: any int gives a path, e.g. 3 gives <root>/Group_3, whether or not setup()
     * created it.
     */
    @Override
    public File getGroupDir(int i) {
        return new File(getRootDir(), "Group_" + i);
    }

    @Override
    public File getProbeDir() {
        return new File(getRootDir(), PROBE_FOLDER);
    }

    @Override
    public File getRootDir() {
        return experiment.experimentRootDir;
    }

    @Override
    public File getSUEDir(int i) {
        return new File(getGroupDir(i), SUE);
    }

    private File getVazelConfDir() {
        return new File(getRootDir(), VAZEL_CONF_FOLDER);
    }

    private File getWorkloadDir() {
        return new File(getRootDir(), VAZEL_WORKLOAD_FOLDER);
    }

    @Override
    public File getVazelConf(int group, int host) {
        // Flat naming keyed by group and host, e.g. group 2, host 0 gives
        // Vazel_Conf_Folder/vazel_2_0.conf; the file itself is not created by setup().
        return new File(getVazelConfDir(), "vazel_" + group + "_" + host + ".conf");
    }

    @Override
    public File getWorkloadFile(int group, int host) {
        // Same scheme as the conf files, e.g. workload_2_0.proto inside Vazel_Workload_Folder.
        return new File(getWorkloadDir(), "workload_" + group + "_" + host + ".proto");
    }
        
    @Override
    public File getVazelDir(int groupNumber) {
        return new File(getVazelsDir(groupNumber), VAZEL);
    }
    
    @Override
    public File getVazelsDir(int groupNumber) {
        return new File(getGroupDir(groupNumber), VAZELS);
    }
    
    @Override
    public File getLogFile(int group, int host) {
        // Resolves to Log_Folder/<group>/<host>/log; setup() creates the host folder but not the
        // log file.
        return new File(new File(getLogDirForGroup(group), "" + host), "log");
    }

    private File getLogDirForGroup(int group) {
        return new File(getLogDir(), "" + group);
    }

    /**
     * Resolves to Output_Folder/<group>/<host>, one of the folders createHierarchy made when the
     * host index is below that group's host count.
     */
    @Override
    public File getOutputDir(int group, int host) {
        return new File(getOutputDir(group), "" + host);
    }
    
    @Override
    public File getOutputDir(int group) {
        return new File(getOutputDir(), "" + group);
    }

    /**
     * The source is opened before the destination, and the finally blocks close the output before
     * the input. Any failure, including a missing source or an unwritable destination, becomes a
     * RuntimeException whose message names both paths.
     */
    private static void copyFile(File source, File destination) {
        try {
            InputStream input = new FileInputStream(source);
            try {
                OutputStream output = new FileOutputStream(destination);
                try {
                    final Pipe pipe = new Pipe();
                    pipe.setSource(input);
                    pipe.setSink(output);
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(MessageFormat.format("Could not copy {0} to {1}", source, destination));
        }
    }

    @Override
    public File getProtobufArchive() {
        // Points at the archive that setup() copies into the root folder.
        return new File(getRootDir(), VAZELS_PROTOS_TAR_GZ);
    }
}
