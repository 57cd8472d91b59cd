/*
 * Encodes a byte array as a Base64 string: it works out the exact output size from the encoder's
 * padding, line-wrapping and CRLF settings, has a Base64Encoder fill a buffer of that size, and
 * reads the bytes back as US-ASCII text.
 */
package com.garvotor.insdk;

import java.io.UnsupportedEncodingException;

/**
 * Base64 util
 */
public class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        try {
            int originalLength = data.length;
            Base64Encoder encoder = new Base64Encoder();
            // Each full 3-byte group gives 4 characters. With padding, any remainder adds one more
            // 4-character block; without padding, a remainder of 1 or 2 adds 2 or 3 characters.
            // Example: 10 bytes give 3*4 = 12, then 16 with padding or 14 without.
            int outSize = originalLength / 3 * 4;
            if (encoder.usePadding) {
                if (originalLength % 3 > 0) {
                    outSize += 4;
                }
            } else {
                switch (originalLength % 3) {
                    case 1:
                        outSize += 2;
                        break;

                    case 2:
                        outSize += 3;
                        break;
                }
            }

            if (encoder.wrapLines && (originalLength > 0)) {
                // One separator for every started block of 57 input bytes, the last block
                // included. So 57 bytes add 1 separator and 58 add 2, and CRLF doubles the added
                // length.
                int lfCount = (originalLength - 1) / 57 + 1;
                int lineSeparatorLength = encoder.useCrlf ? 2 : 1;
                outSize += lfCount * lineSeparatorLength;
            }

            encoder.output = new byte[outSize];
            encoder.process(data, originalLength);

            // Runs only when assertions are enabled; it checks that the encoder wrote exactly as
            // many bytes as were sized above.
            assert encoder.outputPosition == outSize;

            byte[] base64Buf = encoder.output;

            return new String(base64Buf, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support US-ASCII, so this branch is not expected to
            // run.
            throw new AssertionError(e);
        }
    }
}
