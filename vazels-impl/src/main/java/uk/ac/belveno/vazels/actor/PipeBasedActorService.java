/*
 * Talks to external actor processes through named pipes. Each request becomes an ActorMessage
 * holding a code, an optional request id and serialized content, written to the outbound fifo for
 * the actor's type. Replies come back through received, which start registers as the observer of
 * every inbound fifo. Asynchronous invocations are matched to their callbacks by request id, while
 * existsActor blocks its caller until the reply with its id has been stored.
 */
package uk.ac.belveno.vazels.actor;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.ActorsService;
import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.OutputManager;
import uk.ac.belveno.vazels.api.proto.Actor;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.common.idgen.IdGenerator;
import uk.ac.belveno.vazels.common.idgen.IdGeneratorImpl;

/**
 * The Pipe-based implementation of the ActorsService.
 * 
 * 
 */
public class PipeBasedActorService implements ActorsService,
		ActorsResponseObserver {

	private final OutputManager outputManager;
	private final FifoWorker fifoWorker;
	private final Map<String, InvocationCallback> callbacks = new ConcurrentHashMap<String, ActorsService.InvocationCallback>();
	/**
	 * For a pending synchronous call the value starts as the request id string itself, which is
	 * also the wait monitor. It is replaced by the parsed response when the reply arrives.
	 */
	private final Map<String, Object> synchCalls = new ConcurrentHashMap<String, Object>();
	private final IdGenerator idGenerator;
	private final ActorServiceSetup setup;
	private final PipeLocator locator;

	PipeBasedActorService(OutputManager outputManager,
			FifoWorker fifoWorker,
			IdGenerator idGenerator, 
			ActorServiceSetup setup,
			PipeLocator locator) {
		this.outputManager = outputManager;
		this.fifoWorker = fifoWorker;
		this.idGenerator = idGenerator;
		this.setup = setup;
		this.locator = locator;
	}

	@Override
	public void asyncInvoke(Workload.Actor actor, Actor.InvocationSession session, InvocationCallback callback) {
		String requestId = idGenerator.generateId();
		// put the callback in the map so that it can be invoked when
		// the actor replies to this invocation request
		callbacks.put(requestId, callback);
		writeCommand(
				actor.getType(),
				Actor.Code.INVOKE,
				requestId,
				Actor.InvokeContent.newBuilder().setSession(session).setActorName(actor.getReferenceName()));
	}

	@Override
	public boolean existsActor(Workload.ActorType type, String actorClass) {
		String requestId = idGenerator.generateId();
		boolean result;
		// The reply handler locks the object stored in synchCalls, which is this same string, so
		// both sides use one monitor.
		synchronized(requestId) {
			// put this requestId in the synchronous calls map so that it can be
			// handled properly when a reply is received
			synchCalls.put(requestId, requestId);
			writeCommand(
					type, 
					Actor.Code.HAS_ACTOR,
					requestId,
					Actor.HasActorContent.newBuilder().setActorClass(actorClass));
			try {
				// Waits with no timeout, until the reply replaces the id; a reply that never comes
				// blocks this caller forever.
				while (synchCalls.get(requestId) == requestId) {
					requestId.wait();
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			result = ((Actor.HasActorResponseContent) synchCalls.remove(requestId)).getResult();
		}
		return result;
	}

	private void writeCommand(Workload.ActorType type, Actor.Code code, String requestId,
			AbstractMessage.Builder<?> content) {
		Actor.ActorMessage.Builder builder = Actor.ActorMessage.newBuilder().setCode(code);
		// Commands that expect no reply, such as ADD_ACTOR, pass null and so carry no request id.
		if(requestId != null) {
			builder.setRequestId(requestId);
		}
		// The content message is serialized to bytes and carried in the envelope's content field;
		// the write itself runs later on the executor.
		fifoWorker.writeTo(
				locator.getFifoFileFor(type, PipeLocator.FifoType.OUTBOUND), 
				builder.setContent(content.build().toByteString()).build());
	}

	@Override
	public void addActor(Workload.Actor actor) {
		writeCommand(
				actor.getType(),
				Actor.Code.ADD_ACTOR,
				null,
				Actor.AddActorContent
						.newBuilder()
						.setActorClass(actor.getActorClass())
						.setActorName(actor.getReferenceName()));
	}

	@Override
	public void received(Actor.ActorMessage message) throws InvalidProtocolBufferException {
		ByteString bs = message.getContent();
		String requestId = message.getRequestId();
		switch(message.getCode()) {
		case INVOKE_RESPONSE:
			Actor.InvokeResponseContent resp = Actor.InvokeResponseContent.parseFrom(bs);
			// remove takes the callback out of the map, so it runs for one response only.
			callbacks.remove(requestId).actorFinished(resp.getSuccess(), resp.getSession());
			break;
		case SNAPSHOT:
			Actor.SnapshotContent sc = Actor.SnapshotContent.parseFrom(bs);
			outputManager.snapshot(sc.getTitle(), sc.getActorName(), sc.getValue());
			break;
		case HAS_ACTOR_RESPONSE:
			// The stored value is the waiting caller's request id. Storing the response under that
			// monitor and notifying wakes the caller, whose loop then sees that the entry has
			// changed.
			Object sync = synchCalls.get(requestId);
			synchronized(sync) {
				synchCalls.put(requestId, Actor.HasActorResponseContent.parseFrom(bs));
				sync.notify();
			}
			break;
		default:
			// Any other code is rejected; the exception reaches MessageReceiver, which logs it.
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean start() {
		// Passes this service as the observer, so every inbound fifo feeds received.
		return setup.setup(this);
	}

	/**
	 * Creates and returns a new ActorsService with all its dependencies.
	 * 
	 * @return an actor service instance that is initialised but has not yet been started.
	 */
	public static ActorsService createActorsService(
			ConfigurationManager configManager,
			OutputManager outputManager, 
			Log log,
			ExecutorService executorService) {
		// The one locator is shared by setup and the service, so both resolve the same fifo paths.
		FifoRunnableFactoryImpl factory = new FifoRunnableFactoryImpl(log);
		FifoWorkerImpl worker = new FifoWorkerImpl(executorService, factory);
		IdGeneratorImpl idGenerator = new IdGeneratorImpl();
		PipeLocatorImpl locator = new PipeLocatorImpl(configManager);
		ActorServiceSetupImpl setup = new ActorServiceSetupImpl(log, locator, worker);
		return new PipeBasedActorService(
				outputManager,
				worker,				
				idGenerator,
				setup,
				locator);
	}

}
