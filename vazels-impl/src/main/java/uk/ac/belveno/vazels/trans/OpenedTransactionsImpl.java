/*
 * Keeps open transaction headers by id, together with a heap of their expiry times that expire
 * waits on under one lock. open adds a header and, when a timeout is given, a heap entry. close
 * removes only the header, so expire discards any heap entry whose header is gone.
 */
package uk.ac.belveno.vazels.trans;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

import uk.ac.belveno.vazels.api.TimeService;

class OpenedTransactionsImpl implements OpenedTransactions {
	private final ConcurrentHashMap<String, TransactionHeader> headers = new ConcurrentHashMap<String, TransactionHeader>();
	private final PriorityBlockingQueue<ExpiryEntry> heap = new PriorityBlockingQueue<ExpiryEntry>();
	private final TimeService timeService;
	private final Object lock = new Object(); 
	
	public OpenedTransactionsImpl(TimeService timeService) {
		this.timeService = timeService;
	}
	
	@Override
	public void close(String transId) {
		headers.remove(transId);
	}
	
	@Override
	public TransactionHeader get(String transId) {
		return headers.get(transId);
	}
	
	private void addNewExpiryEntry(ExpiryEntry ee) {
		// The head is read before the add. If the new entry is earlier, which includes the case
		// where the heap was empty, the waiting expire is woken so it can shorten its sleep.
		long expiryTime = getFirstExpiryTime();
		
		heap.add(ee);
		
		if (expiryTime > ee.expiryTime) {
			synchronized (lock) {				
				lock.notifyAll();
			}
		}
	}
	
	
	@Override
	public TransactionHeader expire()  {
		while(true) {
			synchronized (lock) {				
				long nextExpiryTime = getFirstExpiryTime();
				
				if(nextExpiryTime > timeService.getExecutionTime())
					try {
						// sleepUntil waits on lock and releases it meanwhile, so addNewExpiryEntry
						// can notify, and after waking the loop reads the head again.
						timeService.sleepUntil(nextExpiryTime, lock);
						continue;
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
			}
			
			// Previous block broken due to expiry time -> collect transaction header for this expired transaction
			TransactionHeader th = get(heap.poll().transId);
			
			if(th != null) {
				return th;
			}
		}
	}

	private long getFirstExpiryTime() {
		ExpiryEntry ee = heap.peek();
		return ee != null ? ee.expiryTime : Long.MAX_VALUE;
	}
	
	

	@Override
	public TransactionHeader open(String transId, String transName, Integer successCountThreshold,
			Integer failureCountThreshold, Long timeout) {
		TransactionHeader th = new TransactionHeader(transName, transId, successCountThreshold, failureCountThreshold, timeService.getExecutionTime());
		
		headers.put(transId, th);
		
		if (timeout != null) {
			// Example: a transaction started at 2,000 with a timeout of 500 expires at 2,500, and
			// a null timeout never expires.
			addNewExpiryEntry(new ExpiryEntry(transId, th.startTime + timeout));			
		}
		
		return th;
	}
}
