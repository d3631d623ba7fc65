/*
 * Models one node in a dependency graph of actions. Each action keeps lists of its successors and
 * predecessors, can be deactivated, and can hold failures recorded against its dependencies.
 * Subclasses supply execute, complete and notifyDependency. finish runs complete only for an
 * active action that has no failing dependency which is still active, and then, unless a failure
 * was thrown, unlinks the action from its predecessors. mergeInto hands an action's predecessors
 * over to another action.
 */
package be.LORVAFEN.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

abstract class Action
{
   /**
    * Holds the failure recorded for each dependency action; it is created by the first
    * recordFailure call, so it stays null while nothing has failed.
    */
   private HashMap    failureByDependency;
   private boolean    active       = true;
   private LinkedList successors   = new LinkedList();
   private LinkedList predecessors = new LinkedList();
   

   private void removeSuccessor(Action successor)
   {
      successors.remove(successor);
   } // removeSuccessor
   
   final void addSuccessor(Action successor)
   {
      successors.addLast(successor);
   } // addSuccessor
   
   final void addPredecessor(Action predecessor)
   {
      predecessors.addLast(predecessor);
   } // addPredecessor
   
   abstract void notifyDependency(Action completedAction, ActionContext context);

   final void finish(ActionContext context)
   {
      if (active)
      {
         if (failureByDependency != null)
         {
            Iterator failureByDependencyI = failureByDependency.entrySet().iterator();
            while (failureByDependencyI.hasNext())
            {
               Map.Entry entry = (Map.Entry)failureByDependencyI.next();
               // Only a failure whose dependency is still active stops completion. The first such
               // entry met in map order is rethrown with its error code and parameters, and
               // complete is not called.
               if (((Action)entry.getKey()).active)
               {
                  // Rethrow the failure recorded for an active dependency
                  ServerException3 exception = (ServerException3)entry.getValue();
                  throw new DbmsRuntimeException(
                     exception.getErrorCode(),
                     exception.getParameters(),
                     exception);
               }
            }
         }
         complete(context);
      }
      // This runs whether or not this action was active, so each predecessor drops this action
      // from its successors and its hasNoSuccessors can become true.
      Iterator predecessorsI = predecessors.iterator();
      while (predecessorsI.hasNext())
      {
         ((Action)predecessorsI.next()).removeSuccessor(this);
      }
   } // finish

   final boolean hasNoSuccessors()
   {
      if (successors.size() == 0)
      {
         return true;
      }
      return false;
   } // hasNoSuccessors

   final boolean isActive()
   {
      return active;
   } // isActive

   abstract void complete(ActionContext context);
   
   final void recordFailure(Action action, ServerException3 exception)
   {
      if (failureByDependency == null)
      {
         failureByDependency = new HashMap();
      }
      // A later failure for the same dependency replaces the earlier one.
      failureByDependency.put(action, exception);
   } // recordFailure

   final void deactivate()
   {
      active = false;
   } // deactivate

   final void mergeInto(Action counterpart)
   {
      // Predecessors also keep this action in their successor lists; it leaves those lists only
      // when its own finish runs.
      active = false;
      Iterator predecessorsI = predecessors.iterator();
      while (predecessorsI.hasNext())
      {
         Action predecessor = (Action)predecessorsI.next();
         predecessor.addSuccessor(counterpart);
         counterpart.addPredecessor(predecessor);
      }
   } // mergeInto

   abstract void execute(ActionContext context);
   
} // Action
