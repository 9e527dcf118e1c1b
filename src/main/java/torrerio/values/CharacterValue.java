/*
 * Wraps a char as a Value, sharing instances for codes below 256 and printing it between a
 * backtick and an apostrophe, with names for some control codes.
 */
package torrerio.values;

public class CharacterValue extends AbstractValue {
  static final CharacterValue _values[] = new CharacterValue[256];
  
  static {
    for (int i = 0; i < 256; ++i)
      _values[i] = new CharacterValue((char) i);
  }
  
  // Implementation
  char _value;
  
  // Methods
  
  public CharacterValue(char value) {
    _value = value;
  }

  public char charValue() {
    return _value;
  }
 
  public static CharacterValue create(char value) {
    // Codes below 256 come from the table; higher codes get a fresh instance on each call.
    if (value < 256)
      return _values[(int) value];
    else
      return new CharacterValue(value);
  }

  public boolean equals(Object other) {
    if (other instanceof Character) {
      return (((Character) other).charValue() == this.charValue());
    } else if (other instanceof CharacterValue) {
      return (((CharacterValue) other)._value == this._value);
    } else
      return false;
  }

  public int size() {
    return 2;
  }
  
  public String toString() {
    if (_value == (char) 0x00)
      return "`NUL'";
    if (_value == '\n')
      return "`NEWLINE'";
    if (_value == '\r')
      return "`LINEFEED'";
    if (_value == '\t')
        return "`TAB'";
    // Reached only after the four named cases, so the remaining codes 1 to 25 print as Control-
    // plus the char code + 96, e.g. 1 gives `Control-a'.
    if (_value < 26)
      return (new StringBuffer("`Control-")).append((char) (_value + 96)).append("'").toString();
    else
      return (new StringBuffer("`")).append(_value).append("'").toString();
  }

  public Object value() {
    return new Character(_value);
  }

}
