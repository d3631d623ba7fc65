package be.LORVAFEN.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Iterator;

/**
 * Uses an applies a set of SIRA PRISE file name filters shortcircuiting them
 * using AND logic. A set in which not even a single filter is registered will 
 * accept any directory/file name that is presented to it. If a (number of)
 * filter(s) is(are) present in the list, ALL filters must approve the name for
 * this filter to approve.
 *    
 *    
 */
public class  LorvaFenConjunctFileNameFilterSet 
              implements FilenameFilter {

   
   private Collection   filters;

   /**
    * Uses the given collection of filters; an empty collection accepts all
    * file/directory names.
    * 
    */
   public LorvaFenConjunctFileNameFilterSet(Collection filters) {
      this.filters   =  filters;
   }


   /**
    * Applies all set filters short circuiting it as soon as a single filter
    * fails to approve. Uses AND logic to perform this operation.
    *    
    */
   @Override
   public boolean accept(File dir, String name) {
      boolean ok  =  true;
      Iterator iter  =  filters.iterator();
      // The loop stops at the first rejection, so later filters are never consulted. With no
      // filters ok stays true and every name is accepted.
      while (iter.hasNext()&&ok) {
         ok = ok & ((FilenameFilter)iter.next()).accept(dir, name);
      }     
      return ok;
   }

}
