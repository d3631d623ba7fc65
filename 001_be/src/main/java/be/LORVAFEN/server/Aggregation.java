/*
 * Pairs an aggregate function with the input expression it is applied to. Both are set once in the
 * constructor and are only read afterwards, through the getters and toString.
 */
package be.LORVAFEN.server;

final class Aggregation {
    private Expression3 input;
    private ServerListener aggregateFunction;

    Aggregation(ServerListener af, Expression3 in) {
        this.aggregateFunction = af;
        this.input = in;
    }

    Expression3 getInput() {
        return this.input;
    }

    ServerListener getAggregateFunction() {
        return this.aggregateFunction;
    }

    public String toString() {
        return new StringBuilder().append("Aggregation using ").append(this.aggregateFunction).append(" on input expression ").append(this.input).toString();
    }
}
