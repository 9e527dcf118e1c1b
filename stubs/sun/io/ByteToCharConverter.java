/*
 * Stand-in for sun.io.ByteToCharConverter, which modern JDKs no longer ship.
 * It holds only the members that torrerio.trace.FileReader calls and hands the
 * decoding on to java.nio.charset, with the platform's default charset as before.
 */
package sun.io;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class ByteToCharConverter {

    private final Charset _charset;

    private ByteToCharConverter(Charset charset) {
        _charset = charset;
    }

    public static ByteToCharConverter getDefault() {
        return new ByteToCharConverter(Charset.defaultCharset());
    }

    public char[] convertAll(byte[] input) throws CharacterCodingException {
        // Malformed or unmappable bytes become replacement characters in this stub, whereas sun.io
        // converters threw MalformedInputException on malformed input.
        CharsetDecoder decoder = _charset.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
        return decoder.decode(ByteBuffer.wrap(input)).toString().toCharArray();
    }
}
