/*
 * A two-valued kind, DELETE or INSERT, where each is a singleton holding an integer code (1 or 2)
 * and a prebuilt INT TypedValue of that code. Callers look instances up by code, by
 * case-insensitive name, or by a TypedValue holding an INT. Two instances are equal when their
 * codes match.
 */
package be.LORVAFEN.server;

import be.LORVAFEN.typeimplementations.DbmsIntImplementation;
import be.LORVAFEN.typeimplementations.ScalarValueBuffer;

import java.util.Arrays;

final class AssignmentKind
{
    private static int DELETE_CODE = 1;
    private static final int INSERT_CODE = 2;
    /**
     * Indexed by code minus one, so toString and fromName both rely on DELETE being at index 0 and
     * INSERT at index 1.
     */
    private static final String[] NAMES = {"DELETE", "INSERT"};
    static final AssignmentKind DELETE = new AssignmentKind(DELETE_CODE);
    static final AssignmentKind INSERT = new AssignmentKind(INSERT_CODE);

    static AssignmentKind fromCode(int code)
    {
        switch (code)
        {
            case 1:
                return DELETE;
            case 2:
                return INSERT;
            default:
                throw new IllegalArgumentException(Integer.toString(code));
        }
    }

    static AssignmentKind fromName(String name)
    {
        // The name is upper-cased before lookup, so "insert" matches INSERT; any unknown name
        // gives index -1 and falls to the default branch.
        switch (Arrays.asList(NAMES).indexOf(name.toUpperCase()))
        {
            case 0:
                return DELETE;
            case 1:
                return INSERT;
            default:
                throw new IllegalArgumentException(name);
        }
    }

    static AssignmentKind fromValue(TypedValue value)
    {
        // Unwraps the INT buffer to a Java int and maps it through fromCode, so any stored value
        // other than 1 or 2 throws IllegalArgumentException.
        return fromCode(DbmsIntImplementation.getJavaInt((ScalarValueBuffer)value.getValue()));
    }
    
    private int code;
    
    private TypedValue value;
    
    private AssignmentKind(int code)
    {
        this.code = code;
        this.value = new TypedValue(ServerEngine.getType("INT", null), DbmsIntImplementation.getValueBuffer(code));
    }
    
    int getCode()
    {
        return code;
    }

    Object opposite()
    {
        // The two codes sum to 3, so 3 - code swaps them: DELETE (1) gives INSERT (2), and INSERT
        // (2) gives DELETE (1).
        return fromCode(3 - code);
    }

    TypedValue getValue()
    {
        return value;
    }
    
    @Override
    public boolean equals(Object o)
    {
        return o instanceof AssignmentKind && code == ((AssignmentKind)o).code;
    }

    @Override
    public int hashCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        return NAMES[code - 1];
    }
}
