/*
 * Validates workload definitions against a fixed list of consistency rules and, when all of them
 * pass, has every rule apply the definition. Each rule checks and stages its part of a definition
 * in add and applies it in commitLast, so adding is two-phase: all rules check first, and only a
 * fully consistent definition is committed. The static factory wires the whole workload subsystem
 * and returns a service that holds the rules. It creates the pools that rules fill on commit and
 * that the actor invoker, transition provider and sequence processors read from.
 */
package uk.ac.belveno.vazels.workload;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.logging.Log;

import uk.ac.belveno.vazels.api.ActorsService;
import uk.ac.belveno.vazels.api.ConfigurationManager;
import uk.ac.belveno.vazels.api.TimeService;
import uk.ac.belveno.vazels.api.TransactionService;
import uk.ac.belveno.vazels.api.WorkloadService;
import uk.ac.belveno.vazels.api.WriteableQueryManager;
import uk.ac.belveno.vazels.api.custom.Parametrizer;
import uk.ac.belveno.vazels.api.proto.Workload;
import uk.ac.belveno.vazels.common.idgen.IdGeneratorImpl;
import uk.ac.belveno.vazels.query.env.VazelEnvironmentImpl;
import uk.ac.belveno.vazels.workload.actor.ActorsInvoker;
import uk.ac.belveno.vazels.workload.actor.ActorsInvokerImpl;
import uk.ac.belveno.vazels.workload.check.ConsistencyRule;
import uk.ac.belveno.vazels.workload.check.actor.InstantiatableActorRule;
import uk.ac.belveno.vazels.workload.check.depend.DependencyRule;
import uk.ac.belveno.vazels.workload.check.inv.CommonRule;
import uk.ac.belveno.vazels.workload.check.inv.EventTriggerRule;
import uk.ac.belveno.vazels.workload.check.inv.LoadCurveTriggerRule;
import uk.ac.belveno.vazels.workload.check.inv.MarkovTransitionRule;
import uk.ac.belveno.vazels.workload.check.inv.TimeTriggerRule;
import uk.ac.belveno.vazels.workload.check.inv.TransactionTriggerRule;
import uk.ac.belveno.vazels.workload.check.parametrizer.InstantiatableParametrizerRule;
import uk.ac.belveno.vazels.workload.check.query.QueryConsistencyRule;
import uk.ac.belveno.vazels.workload.cron.VazelsCrontabParserImpl;
import uk.ac.belveno.vazels.workload.inv.InvocationSequenceProcessorFactoryImpl;
import uk.ac.belveno.vazels.workload.inv.TransitionProviderImpl;
import uk.ac.belveno.vazels.workload.pool.PoolImpl;
import uk.ac.belveno.vazels.workload.trigger.TriggerFactoryImpl;

public class WorkloadServiceImpl implements WorkloadService {

	/**
	 * Checked in list order on every addWorkload call.
	 */
	private final List<ConsistencyRule> rules;

	private final Log logger;

	public WorkloadServiceImpl(List<ConsistencyRule> rules, Log logger) {
		super();
		this.rules = rules;
		this.logger = logger;
	}

	/**
	 * Synchronized so that no two definitions interleave their add and commitLast steps on the
	 * shared rules, since the rules shown keep the last added definition between those two steps.
	 */
	@Override
	synchronized public boolean addWorkload(List<String> messages,
			Workload.WorkloadDefinition workloadDefinition) {
		try {
			boolean isConsistent = true;
			// Every rule runs even after one has failed, so messages collects the problems from
			// all rules instead of stopping at the first one.
			for (ConsistencyRule rule : rules) {
				if (!rule.add(messages, workloadDefinition))
					isConsistent = false;
			}
			// Commit runs only when every rule accepted the definition; for a rejected definition,
			// commitLast is never called on any rule.
			if (isConsistent) {
				for (ConsistencyRule rule : rules)
					rule.commitLast();
			}
			return isConsistent;
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}

	/**
	 * There is nothing to start here, so this always reports success.
	 */
	@Override
	public boolean start() {
		return true;
	}

	/**
	 * Builds the collaborators once. Objects passed to several constructors are shared: for
	 * example, actorPool is filled by InstantiatableActorRule on commit and read by
	 * ActorsInvokerImpl when an invocation runs.
	 */
	public static WorkloadService createWorkloadService(
			ActorsService actorsService, WriteableQueryManager queryManager,
			TransactionService transactionService,
			ConfigurationManager configurationManager, Log logger,
			ExecutorService executorService, TimeService timeService) {

		final IdGeneratorImpl idGen = new IdGeneratorImpl();
		final PoolImpl<Workload.Actor> actorPool = new PoolImpl<>();
		final PoolImpl<Parametrizer> parametrizerPool = new PoolImpl<>();
		final PoolImpl<Workload.InvocationSequence> sequencePool = new PoolImpl<>();
		// Kept separate from sequencePool. This pool goes to MarkovTransitionRule and the
		// transition provider; the other goes to CommonRule and the sequence processor factory.
		final PoolImpl<Workload.InvocationSequence> markovStatePool = new PoolImpl<>();

		final VazelEnvironmentImpl vazelEnvironment = new VazelEnvironmentImpl(
				configurationManager, queryManager, timeService, logger);

		final ActorsInvoker actorsInvoker = new ActorsInvokerImpl(
				parametrizerPool, actorsService, actorPool, vazelEnvironment);

		final TransitionProviderImpl transitionProvider = new TransitionProviderImpl(
				markovStatePool, System.currentTimeMillis());

		final InvocationSequenceProcessorFactoryImpl sequenceProcessorFactory = new InvocationSequenceProcessorFactoryImpl(
				actorsInvoker, transactionService, sequencePool,
				transitionProvider);

		final VazelsCrontabParserImpl vazelsCrontab = new VazelsCrontabParserImpl();

		final TriggerFactoryImpl triggerFactory = new TriggerFactoryImpl(
				sequenceProcessorFactory, executorService, timeService, logger,
				vazelsCrontab, queryManager, transactionService);

		// Every definition goes to all of these rules, and this list order is the order in which
		// their add and commitLast are called.
		final List<ConsistencyRule> rules = new LinkedList<>();
		rules.add(new InstantiatableActorRule(actorsService, actorPool));
		rules.add(new DependencyRule(idGen));
		rules.add(new CommonRule(sequencePool));
		rules.add(new QueryConsistencyRule(configurationManager, queryManager));
		rules.add(new EventTriggerRule(queryManager, triggerFactory));
		rules.add(new TimeTriggerRule(triggerFactory, vazelsCrontab));
		rules.add(new TransactionTriggerRule(transactionService, triggerFactory));
		rules.add(new LoadCurveTriggerRule(triggerFactory, queryManager,
				transactionService));
		rules.add(new MarkovTransitionRule(markovStatePool));
		rules.add(new InstantiatableParametrizerRule(parametrizerPool));

		return new WorkloadServiceImpl(rules, logger);
	}

}
