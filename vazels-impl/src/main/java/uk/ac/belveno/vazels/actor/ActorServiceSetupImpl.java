/*
 * Prepares the named pipes used to talk to actors. For every actor type and both fifo directions
 * it creates any missing fifo with the mkfifo command. It then asks the fifo worker to keep each
 * outbound pipe open and to listen on each inbound pipe. Any throwable along the way is logged and
 * turned into a false result from setup.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.proto.Workload;

class ActorServiceSetupImpl implements ActorServiceSetup {
	private final Log logger;
	private final PipeLocator locator;
	private final FifoWorker fifoWorker;
	private static final String CREATE_FIFO_FILE_COMMAND = "mkfifo";

	public ActorServiceSetupImpl(Log logger,
			PipeLocator locator,
			FifoWorker fifoWorker) {
		this.logger = logger;
		this.locator = locator;
		this.fifoWorker = fifoWorker;
	}

	@Override
	public boolean setup(ActorsResponseObserver observer) {
		try {
			return createNamedFifos(observer);
		} catch (Throwable e) {
			logger.error(e);
			return false;
		}
	}

	/**
	 * Parent folders are made first because the external mkfifo command does not create them, and
	 * waitFor blocks until that command exits.
	 */
	private void createNamedFifo(File file) throws InterruptedException, IOException {
		file.delete();
		createDirs(file.getParentFile());
		Process proc = Runtime.getRuntime().exec(
				new String[] { CREATE_FIFO_FILE_COMMAND, file.getAbsolutePath() });
		// A non-zero exit fails the setup.
		if(proc.waitFor() != 0) {
			throw new IOException(MessageFormat.format("Could not create fifo file {0}", file.getAbsolutePath()));
		}
	}

	/**
	 * Recurses up to the nearest existing ancestor, then makes each missing folder on the way back
	 * down; a null parent ends the recursion.
	 */
	private void createDirs(File file) {
		if(file != null && !file.exists()) {
			createDirs(file.getParentFile());
			file.mkdir();
		}

	}

	private boolean createNamedFifos(ActorsResponseObserver observer) throws InterruptedException, IOException {
		File file;
		// Create the FIFO files if they don't already exist
		for(Workload.ActorType type : Workload.ActorType.values()) {
			for(PipeLocator.FifoType fifoType : PipeLocator.FifoType.values()) {
				file = locator.getFifoFileFor(type, fifoType);
				if(!file.exists()) {
					createNamedFifo(file);
				}
			}
		}
		// Runs only after every fifo exists, so the worker opens real fifo files.
		for(Workload.ActorType type : Workload.ActorType.values()) {
			fifoWorker.maintain(locator.getFifoFileFor(type, PipeLocator.FifoType.OUTBOUND));
			fifoWorker.observe(locator.getFifoFileFor(type, PipeLocator.FifoType.INBOUND), observer);
		}
		return true;
	}

}
