package uk.ac.belveno.vazels.api;

import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.api.proxy.WriteLockRequired;

/**
 * Also receives added snapshots as an output observer and published query values as a query
 * subscriber.
 */
public interface WriteableQueryManager extends QueryManager, OutputManager.Observer, PubSubService.QuerySubscriber {

	public static interface AlarmListener {
		void valueChanged(String qid, Actor.Value value);
	}

	/**
	 * Marked as needing the write lock, like addAlarm.
	 */
	@WriteLockRequired
	void addQuery(Workload.Query q);

	/**
	 * Add a listener to the given query that is triggered everytime a new change to the value is detected through a
	 * snapshot.
	 * @param qid
	 * @param listener
	 */
	@WriteLockRequired
	void addAlarm(String qid, AlarmListener listener);
}
