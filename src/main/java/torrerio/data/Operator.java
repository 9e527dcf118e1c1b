/*
 * Provides a fixed set of named query operators. The constructor is private, so only these
 * constants exist and they can be compared by identity. toString returns the symbol or keyword,
 * with NULLOPERATOR printing a single space.
 */
package torrerio.data;

public class Operator {
    protected String _name;

    public final static Operator NULLOPERATOR = new Operator(" ");
    public final static Operator AND = new Operator("AND");
    public final static Operator OR = new Operator("OR");
    public final static Operator EQ = new Operator("==");
    public final static Operator GT = new Operator(">");
    public final static Operator LT = new Operator("<");
    public final static Operator GE = new Operator(">=");
    public final static Operator LE = new Operator("<=");
    public final static Operator NE = new Operator("!=");
    public final static Operator NOT = new Operator("NOT");
    public final static Operator BETWEEN = new Operator("between");
    public final static Operator IN = new Operator("in");
    public final static Operator WHERE = new Operator("where");
    public final static Operator CONTAINS = new Operator("contains");
    public final static Operator ISNULL = new Operator("is null");

    private Operator(String name) { _name = name; }

    public String toString() { return _name; }

}
