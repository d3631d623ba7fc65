/*
 * Orders server tuples by a list of attributes, comparing each with its type's greater-than
 * operator, and breaks full ties with each tuple's cached key. The constructor resolves one
 * operator per attribute in list order; compareTuples walks them in that order, and compare
 * forwards to it.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.client.TupleOrderer;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class TupleComparator extends TupleOrderer {
    private LinkedList attributeOrder = new LinkedList();

    TupleComparator(List attributeNames, Heading2 heading) {
        Iterator it = attributeNames.iterator();
        while (it.hasNext()) {
            String attrName = (String) it.next();
            Attribute attribute = (Attribute) heading.get(attrName);
            if (attribute != null) {
                Operator op;
                // When the type's getGreaterThanOperator throws ServerAbortException, a
                // bit-pattern comparison is used instead.
                try {
                    op = attribute.getType().getGreaterThanOperator();
                } catch (ServerAbortException e) {
                    op = BitPatternComparisonOperator.getInstance();
                }
                this.attributeOrder.addLast(new AttributeBinding(attrName, op));
            } else {
                // An attribute missing from the heading fails construction with error 401, naming
                // the attribute and the heading.
                throw new DbmsRuntimeException(401, new Object[]{attrName, heading});
            }
        }
    }

    public int compareTuples(Tuple tuple1, Tuple tuple2) {
        if (!(tuple1 instanceof Tuple2)) {
            throw new DbmsRuntimeException(400, new String[]{tuple1.getClass().getName()});
        } else if (!(tuple2 instanceof Tuple2)) {
            throw new DbmsRuntimeException(400, new String[]{tuple2.getClass().getName()});
        } else {
            Tuple2 lhs = (Tuple2) tuple1;
            Tuple2 rhs = (Tuple2) tuple2;
            LinkedList temp = new LinkedList();
            Iterator it = this.attributeOrder.iterator();
            while (it.hasNext()) {
                AttributeBinding binding = (AttributeBinding) it.next();
                String attrName = binding.getAttributeName();
                Operator op = binding.getOperator();
                TypedValue lhsValue = lhs.attributeValue(attrName);
                TypedValue rhsValue = rhs.attributeValue(attrName);
                temp.clear();
                temp.addLast(lhsValue);
                temp.addLast(rhsValue);
                // Greater gives 1, not greater and not equal gives -1, and equal moves on to the
                // next attribute; e.g. ordering on A, lhs A=5 and rhs A=3 gives 1, while lhs A=3
                // and rhs A=5 gives -1.
                if (DbmsBooleanImplementation.getJavaBoolean((ScalarValueBuffer) op.invoke(temp, null).getValue())) {
                    return 1;
                }
                if (!lhsValue.equals(rhsValue)) {
                    return -1;
                }
            }
            // This method never returns 0: tuples equal on every attribute are ordered by cached
            // key, and equal keys give -1.
            return lhs.getCachedKey() > rhs.getCachedKey() ? 1 : -1;
        }
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTuples((Tuple) lhs, (Tuple) rhs);
    }
}
