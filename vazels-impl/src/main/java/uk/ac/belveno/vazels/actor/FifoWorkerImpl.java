/*
 * Turns each fifo request into a runnable from the factory and submits it to the executor, so
 * every method returns without waiting for the work to finish.
 */
package uk.ac.belveno.vazels.actor;

import java.io.File;
import java.util.concurrent.ExecutorService;

import uk.ac.belveno.vazels.api.proto.Actor;

class FifoWorkerImpl implements FifoWorker {
	private final ExecutorService executorService; 
	private final FifoRunnableFactory fifoRunnableFactory;

	public FifoWorkerImpl(ExecutorService executorService,
			FifoRunnableFactory fifoRunnableFactory) {
		this.executorService = executorService;
		this.fifoRunnableFactory = fifoRunnableFactory;
	}

	@Override
	public void observe(File fifo, ActorsResponseObserver observer) {
		// Also holds a write stream open on the inbound fifo, so the listener's read-side open
		// finds a writer and reads do not hit end-of-file when an actor closes its end.
		execute(fifoRunnableFactory.createFifoListener(this, observer, fifo));
		maintain(fifo);
	}


	@Override
	public void writeTo(File fifo, Actor.ActorMessage message) {
		execute(fifoRunnableFactory.createFifoWriter(fifo, message));
	}

	@Override
	public void received(Actor.ActorMessage message, ActorsResponseObserver observer) {
		execute(fifoRunnableFactory.createMessageReceiver(observer, message));
	}

	@Override
	public void maintain(File fifo) {
		execute(fifoRunnableFactory.createFifoMaintainer(fifo));
	}

	private void execute(Runnable runner) {
		executorService.execute(runner);
	}

}
