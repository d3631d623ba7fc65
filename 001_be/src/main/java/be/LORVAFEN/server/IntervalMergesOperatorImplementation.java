package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.OperatorImplementation_V0104;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.typeimplementations.ValueBuffer;

import java.util.LinkedList;

/**
 * Determines if two environments merge each other. This is considered to
 * be the case if they either can be merged into one because of an overlap
 * or if they start where the other one ends or inversely...
 */
/* package */final class IntervalMergesOperatorImplementation implements OperatorImplementation_V0104 {

   /** Operator which tests if environments overlap */
   private IntervalOverlapsOperator primaryOperator;
   
   /** Operator which tests if environments meet each other, which results in a merge as well */
   private IntervalMeetsOperator fallbackOperator;
   
   /** Expects two INTERVAL symbols */
   private String[] argumentTypes;
   
   /* package */IntervalMergesOperatorImplementation(final IntervalOverlapsOperator primaryOperator, final IntervalMeetsOperator fallbackOperator, final String intervalType) {
      // The overlap and meet operators must accept the same two-argument list, since it is passed
      // to both unchanged.
      this.primaryOperator = primaryOperator;
      this.fallbackOperator = fallbackOperator;
      this.argumentTypes = new String[]{intervalType, intervalType};
   }   

   @Override
   public String[] getArgumentTypeNames() { return this.argumentTypes; }

   /**
    * The return type is taken from the meets operator, which also produces the result whenever
    * there is no overlap.
    */
   @Override
   public String getReturnTypeName() { return this.fallbackOperator.getReturnTypeName(); }

   @Override
   public boolean isDeterministic() { return true; }

   @Override
   public ValueBuffer executeOperator(final LinkedList arguments) {
      // Test if they overlap or not
      final ScalarValueBuffer buffer = (ScalarValueBuffer) this.primaryOperator.getImplementation().executeOperator(arguments);
      
      // If they do overlap, we can immediately return TRUE
      // as the result of the MERGES operation
      if (DbmsBooleanImplementation.getJavaBoolean(buffer)) return buffer;
      
      // Otherwise they merge only if they meet each other
      return this.fallbackOperator.getImplementation().executeOperator(arguments);
   }

}
