/*
 * Evaluates a relational query command on the server and returns its rows as an ordered relation.
 * The shared single instance parses the command's expression in the caller's transaction, builds
 * and materializes the operator tree, then copies each tuple into a relation ordered by the
 * requested attribute names or, when none are given, by the hash orderer.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.client.AbstractRelation;
import be.LORVAFEN.client.OrderedRelation;
import be.LORVAFEN.client.ServerCommand;
import be.LORVAFEN.client.ServerInquireCommand;
import be.LORVAFEN.client.Tuple;

import java.util.Iterator;
import java.util.List;

final class CommandProcessor extends AbstractServerNode {
    private static CommandProcessor instance = new CommandProcessor();

    static CommandProcessor getInstance() {
        return instance;
    }

    private CommandProcessor() {
    }

    @Override
    AbstractRelation execute(ServerCommand command, Transaction session) {
        ServerCommand serverCommand = command;
        // The cast assumes every command routed here is an inquiry; any other command type fails
        // with a ClassCastException.
        ServerInquireCommand pscr = (ServerInquireCommand) serverCommand;
        String expression = pscr.getExpressionText();
        List orderByAttributeNameList = pscr.getOrderByAttributeNames();
        Expression3 relExp = Expression3.create(expression, session, null, null, new StringInterner(), false);
        if (relExp instanceof RelationOperator) {
            RelationOperator relationExpression = (RelationOperator) relExp;
            MaterializedTable result = (MaterializedTable) relationExpression.buildOperator(session).buildRelation(session, null, null);
            OrderedRelation relation = new OrderedRelation(orderByAttributeNameList.size() > 0 ? new TupleComparator(orderByAttributeNameList, relationExpression.getHeading()) : TupleHashOrderer.getInstance(), result.getHeading());
            Iterator j = result.iterator();
            while (j.hasNext()) {
                // The heading check is skipped because every tuple comes from the materialized
                // result whose heading the relation was built with.
                relation.addTupleWithoutHeadingCheck((Tuple) j.next());
            }
            return relation;
        }
        throw new DbmsRuntimeException(342L, new String[]{expression});
    }
}
