/*
 * Provides the UNION operator as one shared instance: createOperator builds UnionOperator
 * invocations, isSymmetric is false so those invocations use a right part, and evaluate merges two
 * relation values into one RELATION value.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.Heading;
import be.LORVAFEN.typeimplementations.RelationBuffer;
import be.LORVAFEN.util.IntersectableHashMap;

import java.util.LinkedList;

final class UnionOperation2 extends JoinOperatorBase implements Evaluator
{

    /**
     * Created eagerly; with the constructor private, getInstance is the way to obtain it.
     */
    private static UnionOperation2 instance = new UnionOperation2();

    static UnionOperation2 getInstance()
    {
        return instance;
    }

    private UnionOperation2() { }

    @Override
    OperatorInstance createOperator(String leftExp, String rightPred, SessionState sess, Scope scope, IntersectableHashMap bindings, NameResolver res, boolean b)
    {
        return new UnionOperator(leftExp, rightPred, sess, scope, bindings, res, b);
    }

    @Override
    String getName()
    {
        return "UNION";
    }

    @Override
    boolean isSymmetric()
    {
        return false;
    }

    @Override
    public Value createEmptyValue(Heading2 headingone)
    {
        return new Value(ServerEngine.findType("RELATION", null), new RelationBuffer(new Relation(headingone)));
    }

    @Override
    public Value evaluate(LinkedList attrs, Heading2 heading, SessionState s)
    {
        // Example: three operands give error 306 with UNION and 3.
        if (attrs.size() != 2) {
            // exactly two operands are required
            throw new DbmsException(306L, new String[]{getName(), Integer.toString(attrs.size())});
        }
        Relation rone = (Relation)((RelationBuffer)((Value)attrs.getFirst()).getValue()).getRelation();
        Relation rtwo = (Relation)((RelationBuffer)((Value)attrs.getLast()).getValue()).getRelation();
        Heading headingone = rone.getHeading();
        Heading headingtwo = rtwo.getHeading();
        // The operands must be strictly union compatible, else error 307. The passed result
        // heading, not the operands', chooses between key-aware union and plain set union and is
        // the heading handed to both.
        if (headingone.isStrictUnionCompatibleWith(headingtwo)) {
            Relation rres;
            
            if (heading.hasKeys()) {
                // union with key(s)
                rres = UnionOperation3.unionTuples(rone, rtwo, heading);
            }
            else {
                // plain set union
                rres = UnionOperation.union(rone, rtwo, heading);
            }
            return new Value(ServerEngine.findType("RELATION", null), new RelationBuffer(rres));
        }
        else {
            // the operands are not strict union compatible
            throw new DbmsException(307L, new Object[]{getName(), headingone, headingtwo});
        }
    }
}
