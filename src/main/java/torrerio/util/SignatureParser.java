/*
 * Decodes and builds compact type signatures: a primitive is one character, an array adds one '['
 * per dimension before its element type, a class type is 'L', its name and ';', and a method is
 * '(' argument types ')' return type. The scanning methods walk a signature one character at a
 * time, skipping array prefixes and class bodies so each argument counts once, and pass a type's
 * position to parse(signature, pos) for readable text. prettyParse and parseMethodArguments build
 * a readable method header in a caller's StringBuffer. The make methods build patterns that
 * equivalent tests as prefixes.
 */
package torrerio.util;

import torrerio.entities.JClass;
import torrerio.entities.JField;
import torrerio.entities.JMessage;
import torrerio.values.TupleValue;
import torrerio.values.Value;

/**
 * Parses method type signatures found in, among other places, ClassFile files.  These take
 * a nice terse format, and this knows how to decode it all.
 */
public class SignatureParser {

  public static char arrayElementType( JField f ) throws ParseException {
    return arrayElementType( f.signature() );
  }

  /**
   * Counts the leading '[' characters and returns the character right after them, so "[[I" gives
   * 'I', while an array of objects such as "[Lfoo;" gives 'L' rather than a class name.
   */
  public static char arrayElementType( String signature ) throws ParseException {
    int i;
    for ( i=0; i < signature.length() && signature.charAt(i) == SIGNATURE_ARRAY; i++ ) { }
    if ( i == 0 )
      throw new ParseException( "Asked for array element type of non-array." );
    return signature.charAt( i );
  }

  /**
   * Case-sensitive prefix test: only the first pattern.length() characters of the member signature
   * are compared, so the pattern "[" matches every array signature, and a member signature shorter
   * than the pattern never matches.
   */
  public static boolean equivalent( String memberSignature, String signaturePattern ) {
  return memberSignature.regionMatches( false, 0, signaturePattern, 0, signaturePattern.length() );
  }

  /**
   * Walks the starting class and then each superclass, numbering only fields whose static flag
   * matches lookingForStatic, so the returned index counts fields of that kind across the
   * hierarchy starting from the subclass. A field with a matching signature and the exact name
   * returns at once; otherwise, when not strict, the last signature match seen is returned after a
   * warning on stderr, and -1 means no signature matched.
   */
  public static int findMatchingFieldIndex( JClass startingClazz, String possibleFieldName, boolean beStrictAboutName, String signaturePattern, boolean lookingForStatic ) throws ParseException {
    boolean foundCandidate = false;
    int candidateFieldPosition = -1;
    int currentFieldPosition = 0;
    JField candidateField = null;
    for ( JClass clazz=startingClazz; clazz != null; clazz=clazz.superclass() ) {
      for ( int i=0; i < clazz.numFields(); i++ ) {
        JField field = clazz.field( i );
        if ( (lookingForStatic && field.isStatic()) || (!lookingForStatic && !field.isStatic()) ) {
          if ( equivalent( field.signature(), signaturePattern ) ) {
            if ( field.name().equals( possibleFieldName ) )
              return currentFieldPosition;
            else if ( !beStrictAboutName ) {
            foundCandidate = true;
            candidateFieldPosition = currentFieldPosition;
            candidateField = field;
          }
          }
        // The position advances for every field of the requested static kind, whether or not its
        // signature matched, so indices stay aligned with field order.
        currentFieldPosition++;
      }
      }
    }
    if ( foundCandidate ) {
      System.err.println( "WARNING: expected " + startingClazz.name() + " field called \"" + possibleFieldName + "\", but got this: " + candidateField.name() );
      return candidateFieldPosition;
    }
    else
      return -1;  // No candidate!?
  }

  /**
   * Uses the same scan as numArgs but stops at the wanted argument. For "(I[JLfoo;)V" and whichArg
   * 2: 'I' makes the count 1, "[J" makes it 2, and then 'L' is reached with a count of 2, so parse
   * returns "foo". Reaching ')' first means whichArg is not below the argument count.
   */
  public static String getMethodArgumentType( JMessage method, int whichArg ) throws ParseException {
    String signature = method.signature();
    short numArgsSeen = 0;
    for ( int i=0, sigLength=signature.length(); i < sigLength && numArgsSeen <= whichArg; i++ ) {
      switch ( signature.charAt(i) ) {
      case SIGNATURE_FUNC:
        {
          break;
        }
      case SIGNATURE_ENDFUNC:
        {
          throw new ParseException( "Couldn't find desired argument " + whichArg );
        }
      case SIGNATURE_ARRAY:
        {
          if ( numArgsSeen == whichArg )
            return parse( signature, i );
          numArgsSeen++;
          // Stops on the element character; the loop's own i++ then steps past it, and for a class
          // element the scan first moves on to the closing ';'.
          for ( ; signature.charAt(i) == SIGNATURE_ARRAY; i++ ) { }
          if ( signature.charAt(i) == SIGNATURE_CLASS )
            for ( ; signature.charAt(i) != SIGNATURE_ENDCLASS; i++ ) { }
          break;
        }
      case SIGNATURE_CLASS:
        {
          if ( numArgsSeen == whichArg )
            return parse( signature, i );
          numArgsSeen++;
          for ( ; signature.charAt(i) != SIGNATURE_ENDCLASS; i++ ) { }
          break;
        }
      default:
        {
          if ( numArgsSeen == whichArg )
            return parse( signature, i );
          numArgsSeen++;
        }
      }
    }
    // This is programmer error if it happens.
    throw new ParseException( "Method type signature bad form: " + signature );
  }

  /**
   * Returns the index of the return type, given a method signature.
   */
  static int getReturnTypeIndex( String methodSignature ) {
    // The return type starts just after the last ')', so "(I)V" gives 3; a signature with no ')'
    // gives 0, so the whole string is treated as the return type.
    return methodSignature.lastIndexOf( SIGNATURE_ENDFUNC ) + 1;
  }

  public static boolean isArrayOfThisManyDimensions( int numDimensions, JField field ) {
    return isArrayOfThisManyDimensions( numDimensions, field.signature() );
  }

  /**
   * Requires an exact count of leading '[': "[[I" is true only for 2, and any non-array signature
   * is true for 0.
   */
  public static boolean isArrayOfThisManyDimensions( int numDimensions, String signature ) {
    int i;
    for ( i=0; i < signature.length() && signature.charAt(i) == SIGNATURE_ARRAY; i++ ) { }
    if ( i == numDimensions )
      return true;
    else
      return false;
  }

  public static String makeArrayTypePattern( char elementType ) {
    // Concatenating a char with a String yields a String, so 'I' becomes "[I".
    return SIGNATURE_ARRAY + String.valueOf( elementType );
  }

  public static String makeObjectArrayTypePattern( String elementTypePattern ) {
    // Adds one dimension to an existing pattern, so "Lfoo;" becomes "[Lfoo;".
    return SIGNATURE_ARRAY + elementTypePattern;
  }

  /**
   * Make a method or function signature that has a single argument.
   */
  public static String makeUnitaryFunctionTypePattern( String argPattern, String returnTypePattern ) {
    // A null part becomes empty, so ("I", null) gives "(I)", which as an equivalent prefix matches
    // a one-int-argument method of any return type.
    return SIGNATURE_FUNC + ((argPattern != null) ? argPattern : "") + SIGNATURE_ENDFUNC + ((returnTypePattern != null) ? returnTypePattern : "");
  }

  public static String makeObjectTypePattern( JClass elementType ) {
    return makeObjectTypePattern( elementType.name() );
  }

  public static String makeObjectTypePattern( String elementTypeName ) {
    return SIGNATURE_CLASS + elementTypeName + SIGNATURE_ENDCLASS;
  }

  /**
   * A single type code used as a pattern, such as "I".
   */
  public static String makeScalarTypePattern( char type ) {
    return String.valueOf( type );
  }

  /**
   * Skips '(' and counts one argument per primitive, per whole array prefix plus its element, and
   * per class body up to ';', returning at ')'. For example, "(I[JLfoo;)V" gives 3. A string
   * without ')' runs to its end and throws.
   */
  public static short numArgs( String methodSignature ) throws ParseException {
    short numargs = 0;
    for ( int i=0, sigLength=methodSignature.length(); i < sigLength; i++ ) {
      switch ( methodSignature.charAt(i) ) {
        case SIGNATURE_FUNC:
          {
            break;
          }
        case SIGNATURE_ENDFUNC:
          {
            return numargs;
          }
        case SIGNATURE_ARRAY:
          {
            numargs++;
            for ( ; methodSignature.charAt(i) == SIGNATURE_ARRAY; i++ ) { }
            if ( methodSignature.charAt(i) == SIGNATURE_CLASS )
              for ( ; methodSignature.charAt(i) != SIGNATURE_ENDCLASS; i++ ) { }
            break;
          }
        case SIGNATURE_CLASS:
          {
            numargs++;
            for ( ; methodSignature.charAt(i) != SIGNATURE_ENDCLASS; i++ ) { }
            break;
          }
        default:
          {
            numargs++;
          }
      }
    }
    // This is programmer error if it happens.
    throw new ParseException( "Method type signature bad form: " + methodSignature );
  }

  /**
   * Returns a human-readable string for the specified signature.
   */
  public static String parse( String signature ) throws ParseException {
    return parse( signature, 0 );
  }

  /**
   * At '(' returns the raw text through the first ')', such as "(I)", without decoding it. A class
   * gives only its name ("Lfoo;" gives "foo"), an array renders its element and then one "[]" per
   * '[' ("[[I" gives "int[][]"), and any other code goes to parsePrimitive.
   */
  static String parse( String signature, int typePos ) throws ParseException {
    switch ( signature.charAt(typePos) ) {
      case SIGNATURE_FUNC:
        {
          int start = typePos;
          for ( ; signature.charAt(typePos) != SIGNATURE_ENDFUNC; typePos++ ) { }
          return signature.substring( start, typePos+1 );
        }
      case SIGNATURE_CLASS:
        {
          int start = typePos;
          for ( ; signature.charAt(typePos) != SIGNATURE_ENDCLASS; typePos++ ) { }
          return signature.substring( start+1, typePos );
        }
      case SIGNATURE_ARRAY:
        {
          String arrayExtras = "";
            for ( ; signature.charAt(typePos) == SIGNATURE_ARRAY; typePos++ ) {
          arrayExtras += "[]";
        }
          return parse( signature, typePos ) + arrayExtras;
        }
      default:
        return parsePrimitive( signature.charAt(typePos) );
    }
  }

  /**
   * Writes openArgsDelim at '(', each decoded argument with argsDelim between them, and
   * closeArgsDelim at ')'. It returns the index just past ')' or -1 when ')' ends the string:
   * "(ILfoo;)V" writes "(int, foo)" and returns 8.
   */
  static int parseMethodArguments( JMessage method, String openArgsDelim, String argsDelim, String closeArgsDelim, StringBuffer sbuf ) throws ParseException {
    short numArgsSeen = 0;
    String signature = method.signature();
    for ( int i=0, sigLength=signature.length(); i < sigLength; i++ ) {
      switch ( signature.charAt(i) ) {
        case SIGNATURE_FUNC:
          {
            sbuf.append( openArgsDelim );
            break;
          }
        case SIGNATURE_ENDFUNC:
          {
            sbuf.append( closeArgsDelim );
            if ( i + 1 == sigLength )
              return -1;
            else
              return i+1;
          }
        default:
          {
            if ( numArgsSeen > 0 )
              sbuf.append( argsDelim );
            sbuf.append( parse( signature, i ) );
            numArgsSeen++;
            // Leaves i on the element character, and the class check below then moves it to ';'
            // for object arguments, so the next pass begins on the next argument.
            for ( ; signature.charAt(i) == SIGNATURE_ARRAY; i++ ) { }
          }
      }
      if ( signature.charAt(i) == SIGNATURE_CLASS )
        for ( ; signature.charAt(i) != SIGNATURE_ENDCLASS; i++ ) { }
    }
    // This is programmer error if it happens.
    throw new ParseException( "Method type signature bad form: " + signature );
  }

  /**
   * Accepts only the ten listed codes; any other character, including SIGNATURE_ANY and the digit
   * codes, throws ParseException.
   */
  static String parsePrimitive( char s ) throws ParseException {
    switch ( s ) {
      case SIGNATURE_BOOLEAN:
        return "boolean";
      case SIGNATURE_INT:
        return "int";
      case SIGNATURE_CHAR:
        return "char";
      case SIGNATURE_FLOAT:
        return "float";
      case SIGNATURE_DOUBLE:
        return "double";
      case SIGNATURE_VOID:
        return "void";
      case SIGNATURE_BYTE:
        return "byte";
      case SIGNATURE_SHORT:
        return "short";
      case SIGNATURE_LONG:
        return "long";
      case SIGNATURE_ENUM:
        return "enum";
      default:
        throw new ParseException( "Expected a primitive type signature, but got this: " + s );
    }
  }

  public static String parseReturnType( String methodSignature ) throws ParseException {
    // For example, "(I)V" gives "void", and "()[I" gives "int[]".
    return parse( methodSignature, getReturnTypeIndex( methodSignature ) );
  }

  /**
   * For a TupleValue, everything after the first '[' is replaced by the element count, so "int[]"
   * holding 5 elements becomes "int[5]", and "int[][]" also becomes "int[5]".
   */
  public static String parseWithValue( String signature, Value value ) throws ParseException {
    String rawParse = parse( signature );
    if ( value instanceof TupleValue ) {
      int bracketIndex = rawParse.indexOf( '[' );
      return rawParse.substring( 0, bracketIndex+1 ) + ((TupleValue) value).actualNumElements() + "]";
    }
    else
      return rawParse;
  }

  public static String prettyParse( JMessage method ) throws ParseException {
    // The capacity allows about three characters of output per signature character, since
    // delimiters and type names grow the text; prettyParse's returned index is not needed here.
    StringBuffer sbuf = new StringBuffer( method.name().length() + method.signature().length()*3 + 5 );
    prettyParse( method, sbuf );
    return new String( sbuf );
  }

  /**
   * Returns the return-type index reported by parseMethodArguments. A constructor ("<init>") is
   * shown under its implementor's short name and returns -1, so no return type is added; a class
   * initializer ("<clinit>") is shown without arguments and also returns -1.
   */
  static int prettyParse( JMessage method, StringBuffer sbuf ) throws ParseException {
    if ( method.name().equals( "<init>" ) ) {
      sbuf.append( method.implementor().shortName() );
      parseMethodArguments( method, "(", ", ", ")", sbuf );
      return -1;
    }
    else if ( method.name().equals( "<clinit>" ) ) {
      sbuf.append( "static initializer" );
      return -1;
    }
    sbuf.append( method.name() );
    return parseMethodArguments( method, "(", ", ", ")", sbuf );
  }

  public static String prettyParseWithReturnValue( JMessage method ) throws ParseException {
    String signature = method.signature();
    int signatureLength = signature.length();
    // An empty signature yields an empty result, not the method name.
    if ( signatureLength == 0 )
      return "";
    StringBuffer sbuf = new StringBuffer( method.name().length() + signatureLength*3 + 10 );
    int returnTypeIndex = prettyParse( method, sbuf );
    // A method "foo" with "(I)V" gives "foo(int) --> void".
    if ( returnTypeIndex > 0 ) {
      sbuf.append( " --> " );
      sbuf.append( parse( signature, returnTypeIndex ) );
    }
    return new String( sbuf );
  }

  /**
   * Unlike getReturnTypeIndex, this stops at the first ')'. Any code other than '(', 'L' or '['
   * counts as primitive, so "(I)V" gives true and "()Lfoo;" gives false.
   */
  public static boolean primitiveReturnType( String methodSignature ) {
    byte[] bytes = methodSignature.getBytes();
    int i;
    for ( i=0; bytes[i] != SIGNATURE_ENDFUNC; i++ ) { }
    i++;
    if ( bytes[i] != SIGNATURE_FUNC && bytes[i] != SIGNATURE_CLASS && bytes[i] != SIGNATURE_ARRAY )
    return true;
    else
      return false;
  }

  public static boolean returnsVoid( String methodSignature ) {
    // A null or empty signature counts as void; otherwise only the code just after the last ')' is
    // checked.
    if ( methodSignature == null || methodSignature.length() == 0 || methodSignature.charAt( getReturnTypeIndex( methodSignature ) ) == SIGNATURE_VOID )
      return true;
    else
      return false;
  }

  public static String safeParse( String signature ) {
    try {
      return parse( signature );
    }
    catch ( ParseException e ) {
      // A ParseException becomes "??", for display where failing is not wanted.
      return "??";
    }
  }

  public static String safeParseWithValue( String signature, Value value ) {
    try {
      return parseWithValue( signature, value );
    }
    catch ( ParseException e ) {
      return "??";
    }
  }

  /**
   * Sizes in bytes: boolean and every reference kind (class, function, array) count 4, and an
   * unlisted code, including void, prints a warning and also counts 4.
   */
  public static int size( char sig ) {
    int ret;
    switch ( sig ) {
    case SIGNATURE_INT:
      ret = 4;
      break;
    case SIGNATURE_FLOAT:
      ret = 4;
      break;
    case SIGNATURE_CHAR:
      ret = 2;
      break;
    case SIGNATURE_BOOLEAN:
      ret = 4;
      break;
    case SIGNATURE_BYTE:
      ret = 1;
      break;
    case SIGNATURE_SHORT:
      ret = 2;
      break;
    case SIGNATURE_LONG:
      ret = 8;
      break;
    case SIGNATURE_DOUBLE:
      ret = 8;
      break;
    case SIGNATURE_CLASS:
      ret = 4;
      break;
    case SIGNATURE_FUNC:
      ret = 4;
      break;
    case SIGNATURE_ARRAY:
      ret = 4;
      break;
    default:
      System.err.println( "Unknown type signature: " + sig );
      ret = 4;
    }
    // returns in bytes
    return ret;
  }

  /**
   * Unlike parsePrimitive, this names a single code of any kind and gives "??" for an unknown code
   * instead of throwing.
   */
  public static String toString( char sig ) {
    String ret;
    switch ( sig ) {
    case SIGNATURE_INT:
      ret = "int";
      break;
    case SIGNATURE_FLOAT:
      ret = "float";
      break;
    case SIGNATURE_CHAR:
      ret = "char";
      break;
    case SIGNATURE_BOOLEAN:
      ret = "boolean";
      break;
    case SIGNATURE_BYTE:
      ret = "byte";
      break;
    case SIGNATURE_SHORT:
      ret = "short";
      break;
    case SIGNATURE_LONG:
      ret = "long";
      break;
    case SIGNATURE_DOUBLE:
      ret = "double";
      break;
    case SIGNATURE_CLASS:
      ret = "class";
      break;
    case SIGNATURE_FUNC:
      ret = "function";
      break;
    case SIGNATURE_ARRAY:
      ret = "arrayof";
      break;
    case SIGNATURE_VOID:
      ret = "void";
      break;
    case SIGNATURE_ENUM:
      ret = "enum";
      break;
    case SIGNATURE_STRING:
      ret = "string";
      break;
    default:
      ret = "??";
    }
    return ret;
  }

  // type signature characters
  public final static char SIGNATURE_ANY = 'A';
  /**
   * Repeated once per array dimension in front of the element type.
   */
  public final static char SIGNATURE_ARRAY = '[';
  public final static char SIGNATURE_BYTE = 'B';
  public final static char SIGNATURE_CHAR = 'C';
  /**
   * A class name sits between this and SIGNATURE_ENDCLASS.
   */
  public final static char SIGNATURE_CLASS = 'L';
  public final static char SIGNATURE_ENDCLASS = ';';
  public final static char SIGNATURE_ENUM = 'E';
  public final static char SIGNATURE_FLOAT = 'F';
  public final static char SIGNATURE_DOUBLE = 'D';
  /**
   * Argument types sit between this and SIGNATURE_ENDFUNC, and the return type follows.
   */
  public final static char SIGNATURE_FUNC = '(';
  public final static char SIGNATURE_ENDFUNC = ')';
  public final static char SIGNATURE_INT = 'I';
  public final static char SIGNATURE_LONG = 'J';
  public final static char SIGNATURE_SHORT = 'S';
  public final static char SIGNATURE_VOID = 'V';
  public final static char SIGNATURE_BOOLEAN = 'Z';

  /**
   * Digit codes outside the letter set; in this class only toString recognises SIGNATURE_STRING,
   * and size treats it as unknown.
   */
  public static final char SIGNATURE_FINAL_FIELD = '7';
  public static final char SIGNATURE_COLOR = '8';
  public static final char SIGNATURE_STRING = '9';

}
