/*
 * Splits a multiple-assignment command into per-target groups and passes each group's single
 * assignments through their own executors. It returns only those targets whose final relvar
 * definition reports itself inconsistent. It is a singleton reached through getInstance.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.ServerAssignmentCommand;
import be.LORVAFEN.client.ServerMultipleAssignmentCommand;
import be.LORVAFEN.client.ServerSingleAssignmentCommand;
import be.LORVAFEN.typeimplementations.NameIdentifier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

final class CommandDispatcher extends AbstractAssignmentExecutor {
	
	private static CommandDispatcher INSTANCE = new CommandDispatcher();

	static CommandDispatcher getInstance() {
		return INSTANCE;
	}

	private CommandDispatcher() {
		/* intentionally empty */
	}
	
	@Override
	Map buildAssignmentMap(
			ServerAssignmentCommand assignment,
			RelvarDefinition targetRelvarDefinition,
			ClientSession session) {
		/* Group the individual assignment commands by target. */
		final Map commandMap = new HashMap();
		// Within one target, addLast and the later front-to-back walk keep the commands in their
		// original order; the HashMap keeps no order between targets.
		for (final ServerSingleAssignmentCommand curCommand:
			((ServerMultipleAssignmentCommand)assignment).getIndividualAssignmentCommands()) {
			final NameIdentifier targetId = curCommand.getTargetRelvarIdentifier();
			final LinkedList commandList;
			if (commandMap.containsKey(targetId)) {
				commandList = (LinkedList)commandMap.get(targetId);
			} else {
				commandList = new LinkedList();
				commandMap.put(targetId, commandList);
			}
			commandList.addLast(curCommand);
		}
		
		HashMap result = new HashMap();
		for (final Iterator mapEntryIt = commandMap.entrySet().iterator();
		mapEntryIt.hasNext();) {
			final Map.Entry curEntry = (Map.Entry)mapEntryIt.next();
			RelvarDefinition curTarget = null;
			for (final Iterator commandIt = ((LinkedList)curEntry.getValue()).iterator();
			commandIt.hasNext();) {
				final ServerSingleAssignmentCommand curCommand =
					(ServerSingleAssignmentCommand)commandIt.next();
					// Each executor receives the definition produced by the previous command on
					// the same target, or null for the first. The assignments to one target
					// therefore build on each other. The first value of the returned map feeds the
					// next command, and an empty map resets it to null.
					final Map curMap =
						((AbstractAssignmentExecutor)ServerEngine.getExecutor(curCommand)).buildAssignmentMap(
								curCommand,
								curTarget,
								session);
					curTarget = (curMap.size() > 0)?(RelvarDefinition)curMap.values().iterator().next():(null);
			}
			// A target whose chain ends in null is dropped, as is one whose definition reports
			// itself consistent.
			if ((curTarget != null) && !curTarget.isConsistent()) {
				result.put(curEntry.getKey(), curTarget);
			}
		}
		return result;
	}
	
}
