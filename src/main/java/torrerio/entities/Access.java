/*
 * Represents a short bit set of access modifiers and prints it as keywords. The constants name
 * each bit, the static helpers test bits, and toString walks the low 16 bits from lowest to
 * highest, joining the keyword of each set bit with single spaces. An instance only wraps one
 * value and hands it to the static toString.
 */
package torrerio.entities;

public class Access {
    /**
     * Keyword for each bit position, indexed by the bit number rather than the mask, so index 3 is
     * the mask 0x0008.
     */
    static final String[] _strings = {
	"public", "private", "protected", "static", "final", "synchronized", "", "", "native", "interface", "abstract", "", "", "", "", "", ""
    };
    static final int DEFAULT            = 0x0000;
    static final int PUBLIC             = 0x0001;
    static final int PRIVATE            = 0x0002;
    static final int PROTECTED          = 0x0004;
    static final int STATIC             = 0x0008;
    static final int FINAL              = 0x0010;
    static final int SYNCHRONIZED       = 0x0020;
    /**
     * Shares bit 0x0020 with SYNCHRONIZED, so toString prints "synchronized" for either one.
     */
    static final int SUPER              = 0x0020;
    static final int THREADSAFE         = 0x0040;
    static final int TRANSIENT          = 0x0080;
    static final int NATIVE             = 0x0100;
    static final int INTERFACE          = 0x0200;
    static final int ABSTRACT           = 0x0400;
 
    static final int XXUNUSED1          = 0x0800;

    /**
     * Covers the low twelve bits; the bits above it are kept apart from these.
     */
    static final int WRITTEN_FLAGS      = 0x0FFF;

    static final int VALKNOWN           = 0x1000;
    static final int DOCED              = 0x2000;
    static final int MACHINE_COMPILED   = 0x4000;
    static final int XXUNUSED3          = 0x8000;

    final short _access;

    public Access(short access) {
	_access = access;
    }
    public static short default_access () {
	return DEFAULT;
    }
    public static boolean equivalent(short access1, short access2) {
	// Plain equality: any difference in any bit, including the high bits, makes the two values not
	// equivalent.
	if (access1 == access2)
	    return true;
	return false;
    }

    public static boolean hasAccess(short access, short mask) {
	// True when at least one bit of the mask is set, not only when all of them are.
	if ((access & mask) != 0)
	    return true;
	return false;
    }

    public static boolean isFinal(short access) {
	if ((access & FINAL) != 0)
	    return true;
	return false;
    }
    public static boolean isStatic(short access) {
	if ((access & STATIC) != 0)
	    return true;
	return false;
    }
    static String oneBitAsString(short access, int whichBit) {
	// The access argument is not read; the keyword depends only on the bit number.
	return _strings[whichBit];
    }
    public String toString() {
	return toString(_access);
    }
    /**
     * For example, 0x0019 sets bits 0, 3 and 4 and gives "public static final"; 0 gives an empty
     * string.
     */
    public static String toString(short access) {
	boolean first = true;
	String result = "";
	for (int i = 0; i < 16; i++) {
	    short accessMask = (short) (1 << i);
	    if (hasAccess(access, accessMask)) {
		if (first)
		    first = false;
		else
		    result +=  " ";
		result += oneBitAsString(access, i);
	    }
	}
	return result;
    }
}
