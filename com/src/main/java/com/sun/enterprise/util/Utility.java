package com.sun.enterprise.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class Utility {

    /** The chars encoded in the named charset; throws for chars the charset cannot encode. */
    public static byte[] convertCharArrayToByteArray(char[] chars, String charsetName)
            throws CharacterCodingException {
        ByteBuffer bytes = Charset.forName(charsetName).newEncoder().encode(CharBuffer.wrap(chars));
        return Arrays.copyOf(bytes.array(), bytes.limit());
    }
}
