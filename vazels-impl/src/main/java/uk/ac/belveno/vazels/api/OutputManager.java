package uk.ac.belveno.vazels.api;

import java.util.Iterator;

import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Output;

/**
 * Keeps snapshots per query id. The one observer passed to setObserver is told about each snapshot
 * that is added.
 */
public interface OutputManager {

	/**
	 * Implemented by an observer that should know when various snapshots are added to the output manager.
	 */
	public static interface Observer {
		/**
		 * Receives the query id and the snapshot that was just registered.
		 */
		void notifySnapshot(String qid, Output.Snapshot snapshot);
	}

	/**
	 * Sets the given observer.
	 * @param observer
	 */
	void setObserver(Observer observer);

	/**
	 * Registers a new snapshot for the given identifier.
	 * @param qid
	 * @param actorID
	 * @param value
	 */
	void snapshot(String qid, String actorID, Actor.Value value);

	/**
	 * Flushes the local cache to a persistent storage.
	 */
	void flush();

	/**
	 * Returns an iterator over the snapshots of the given identifier.
	 * @param id
	 * @return
	 */
	Iterator<Output.Snapshot> iterateOver(String id);

}
