package be.LORVAFEN.client;

import be.LORVAFEN.util.MyString;

import java.util.LinkedHashSet;

/**
 * This class represents a PACK expression over another relation proxy.
 *
 * @see RelationProxy
 */
public class PackProxy extends RelationProxy {

    /**
     * The names to pack, and the relation proxy that is the input of the
     * PACK expression.
     */
    private LinkedHashSet items;
    private RelationProxy relation;

    /**
     * The proxy is bound to the same host as its input relation. The items set keeps the order in
     * which names were inserted.
     */
    public PackProxy(RelationProxy relation, LinkedHashSet items) {
        super(relation.getHost());
        this.relation = relation;
        this.items = items;
    }

    @Override
    boolean isSingleHost() {
        // PACK brings in no relation of its own, so single-host status is that of its input.
        return relation.isSingleHost();
    }

    @Override
    public String getHostExpressionEvaluationText() {
        return "PACK(" + relation.getHostExpressionEvaluationText() + ",("
                + MyString.asCSV(items) + "))";
    }

}
