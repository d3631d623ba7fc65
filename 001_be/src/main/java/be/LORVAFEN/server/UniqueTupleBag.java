package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractTupleBag;
import be.LORVAFEN.client.Heading;
import be.LORVAFEN.client.Tuple;
import be.LORVAFEN.typeimplementations.DbmsBooleanImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;
import be.LORVAFEN.util.IntersectableMap;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Tuple bag whose addOK rejects a tuple as soon as the check operator of a key attribute's type yields true for the tuple's value of that attribute
 * @see #addOK
 */
final class UniqueTupleBag extends AbstractTupleBag implements ConstrainedTupleBag
{
  UniqueTupleBag(Heading heading)
  {
    super(heading, new LinkedList());
  }

  /**
   * Without keys, every tuple is accepted. The loop stops at the first key whose check yields
   * true, and the tuple must be a Tuple2.
   */
  public boolean addOK(Tuple tuple)
  {
    boolean result = true;
    Heading2 heading = (Heading2)getHeading();
    if (heading.hasKeys())
    {
      Iterator i = heading.getKeyNames().iterator();
      LinkedList arguments = new LinkedList();
      while (i.hasNext() && result)
      {
        String keyName = (String) i.next();
        Attribute keyAttribute = (Attribute) heading.get(keyName);
        OperatorDescriptor equalOperator = (OperatorDescriptor) keyAttribute.getType();
        // The argument list is reused across keys, so it is emptied before each check call.
        arguments.clear();
        arguments.addLast(((Tuple2) tuple).attributeValue(keyName));
        ScalarValueBuffer keyValue = (ScalarValueBuffer) equalOperator.getCheckOperator().evaluate(arguments, null).getValue();
        result = !DbmsBooleanImplementation.getJavaBoolean(keyValue);
      }
    }
    return result;
  }

  /**
   * Returns the {@link RelationFactory} of this bag
   * @return UNORDERED_FACTORY
   * @see RelationFactory
   */
  public RelationFactory getContainerFactory()
  {
    return RelationFactory.UNORDERED_FACTORY;
  }

  /**
   * Groups this bag's tuples by their values on the attributes in arn.
   */
  public IntersectableMap restrictTo(Set arn)
  {
    return TupleGrouping.groupByAttributes(this, arn);
  }
}
