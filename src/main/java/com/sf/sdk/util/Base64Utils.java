/*
 * Encodes and decodes standard Base64 (A–Z, a–z, 0–9, '+', '/', with '=' padding) by hand-written
 * bit arithmetic over two lookup tables filled in the static block. decode strips spaces, tabs and
 * line breaks, requires a multiple of four characters, converts all but the last quadruple in a
 * loop and handles the last one separately for padding, returning null on malformed input.
 * encodeBytes works in 3-byte groups and pads the tail. The string helpers wrap these with a
 * charset and turn failures into empty strings.
 */
package com.sf.sdk.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Base64 编码工具
 */
public abstract class Base64Utils {
    //  base64 编码对照表
    private static final char[] ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
            'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b',
            'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+', '/'
    };
    //  base64 反编码对照表。
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        //  base64反编码对照表静态初始化
        // 将码表转换成ASCII码表来快速反编码
        for (int i = 0; i < 128; i++) {
            // Every ASCII code starts as -1, so isBase64Char rejects anything not set below,
            // including '='.
            DECODE_TABLE[i] = -1;
        }

        //  编码表中有62个可打印字符，并且包含64个ASCII码,即剩余的两个则为特殊字符
        for (int i = 'Z'; i >= 'A'; i--) {
            // Maps each alphabet character to its 6-bit value: 'A'..'Z' to 0..25, 'a'..'z' to
            // 26..51, '0'..'9' to 52..61.
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;


        // Refills the encode table with the same alphabet as its initializer, so index n gives the
        // character whose decode value is n.
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Decoded bytes are read as UTF-8 and CR/LF characters are removed; when decode returns null
     * the String constructor throws, which is caught, so malformed input yields an empty string.
     */
    public static String decodeToString(String encoded) {
        try {
            byte[] bytes = decode(encoded);
            return new String(bytes, StandardCharsets.UTF_8).replaceAll("[\\n\\r]", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        final char[] base64Data = encoded.toCharArray();
        // Whitespace is compacted out in place, and only the first len characters are read
        // afterwards.
        final int len = removeWhitespace(base64Data);
        // For example 'TWE=' has length 4 and one quadruple, while 'TWE' returns null here.
        if (len % 4 != 0) {
            return null;
        }
        final int numberQuadruple = len / 4;
        if (numberQuadruple == 0) {
            return new byte[0];
        }
        // Sized for full quadruples; padded endings are copied into a shorter array instead.
        final byte decodedData[] = new byte[numberQuadruple * 3];
        final char b1[] = new char[1];
        final char b2[] = new char[1];
        final char b3[] = new char[1];
        final char b4[] = new char[1];

        int encodedIndex = 0;
        int dataIndex = 0;
        int i = 0;
        // Stops one short, so the last quadruple, the only one allowed to hold '=', goes through
        // the padding checks below.
        for (; i < numberQuadruple - 1; i++) {
            if (!isBase64Char(b1[0] = base64Data[encodedIndex++]) || !isBase64Char(b2[0] = base64Data[encodedIndex++]) || !isBase64Char(b3[0] = base64Data[encodedIndex++]) || !isBase64Char(b4[0] = base64Data[encodedIndex++])) {
                return null;
            }
            final byte d1 = DECODE_TABLE[b1[0]];
            final byte d2 = DECODE_TABLE[b2[0]];
            final byte d3 = DECODE_TABLE[b3[0]];
            final byte d4 = DECODE_TABLE[b4[0]];
            // 1 2
            decodedData[dataIndex++] = (byte) (d1 << 2 | d2 >> 4);
            // 2 3
            decodedData[dataIndex++] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));
            // 3 4
            decodedData[dataIndex++] = (byte) (d3 << 6 | d4);
        }
        // The first two characters of the last quadruple must be alphabet characters; padding is
        // accepted only in positions three and four.
        if (!isBase64Char(b1[0] = base64Data[encodedIndex++]) || !isBase64Char(b2[0] = base64Data[encodedIndex++])
        ) {
            return null;//if found "no data" just return null
        }
        final char b3A = base64Data[encodedIndex++];
        final char b4A = base64Data[encodedIndex++];
        if (!isBase64Char(b3A) || !isBase64Char(b4A)) {
            if (isPadding(b3A) && isPadding(b4A)) {// == 情况
                // With '==' only one byte is emitted, so d2's low four bits have no place to go;
                // nonzero bits mean a non-canonical encoding and are rejected.
                if ((DECODE_TABLE[b2[0]] & 0xf) != 0)//last 4 bits should be zero
                {
                    return null;
                }
                // Here i equals numberQuadruple - 1 and dataIndex equals i * 3, so the extra byte
                // lands right after the copied full groups.
                final byte tmp[] = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[dataIndex] = (byte) (DECODE_TABLE[b1[0]] << 2 | DECODE_TABLE[b2[0]] >> 4);
                return tmp;
            } else if (!isPadding(b3A) && isPadding(b4A)) {// = 情况
                final byte d3 = DECODE_TABLE[b3A];
                if ((d3 & 0x3) != 0)//last 2 bits should be zero
                {
                    return null;
                }
                final byte tmp[] = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[dataIndex++] = (byte) (DECODE_TABLE[b1[0]] << 2 | DECODE_TABLE[b2[0]] >> 4);
                tmp[dataIndex] = (byte) (((DECODE_TABLE[b2[0]] & 0xf) << 4) | ((d3 >> 2) & 0xf));
                return tmp;
            } else {
                // Reached for '=' followed by a non-padding character, or for a character that is
                // neither in the alphabet nor '='.
                return null;// an error like "valid value" + " = or ==" is found
            }
        }
        final byte d1 = DECODE_TABLE[b1[0]];
        final byte d2 = DECODE_TABLE[b2[0]];
        final byte d3 = DECODE_TABLE[b3A];
        final byte d4 = DECODE_TABLE[b4A];
        decodedData[dataIndex++] = (byte) (d1 << 2 | d2 >> 4);
        decodedData[dataIndex++] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));
        decodedData[dataIndex++] = (byte) (d3 << 6 | d4);

        return decodedData;
    }

    public static String encodeUtf8(String value) {
        return encodeString(value, "UTF-8");
    }

    /**
     * An unknown charset name or a null value throws inside the try and yields an empty string.
     */
    public static String encodeString(String value, String charsetName) {
        try {
            return encodeBytes(value.getBytes(Charset.forName(charsetName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns each three bytes into four characters and pads a remaining one or two bytes with '=='
     * or '='; null input gives null and an empty array gives an empty string.
     */
    public static String encodeBytes(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }
        int lengthDataBits = binaryData.length * 8;
        if (lengthDataBits == 0) {
            return "";
        }

        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        // Output length rounds up to whole quadruples: 5 bytes are 40 bits, one triplet plus 16
        // leftover bits, so 8 characters.
        final char encodedData[] = new char[(fewerThan24bits != 0 ? (numberTriplets + 1) * 4 : numberTriplets * 4)];
        byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;
        int encodedIndex = 0, dataIndex = 0;

        for (int i = 0; i < numberTriplets; i++) {
            b1 = binaryData[dataIndex++];
            b2 = binaryData[dataIndex++];
            b3 = binaryData[dataIndex++];

            l = (byte) (b2 & 0xf);
            k = (byte) (b1 & 0x03);

            // Java bytes are signed, so >> copies the sign bit; for negative values the XOR clears
            // bits 6 and 7 that the shift filled with ones, keeping the index in 0..63. E.g. b1 =
            // 0xFF: -1 >> 2 = -1, and after ^0xc0 the byte is 0x3F, index 63, '/'.
            final byte val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            final byte val2 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
            final byte val3 = (b3 & 0x80) == 0 ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);
            // 每 6 位相或一次特定的 byte 类型，并再进行取值
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];
            // k holds b1's low two bits and l holds b2's low four bits, shifted up to complete the
            // second and third 6-bit groups.
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 4 | val2];
            encodedData[encodedIndex++] = ENCODE_TABLE[l << 2 | val3];
            // The last six bits of b3 are taken directly, so no sign fix is needed.
            encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
        }

        switch (fewerThan24bits) {
            case 8: {
                b1 = binaryData[dataIndex];
                k = (byte) (b1 & 0x03);
                final byte value1 = ((b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0));
                encodedData[encodedIndex++] = ENCODE_TABLE[value1];
                // One leftover byte: its low two bits fill the top of the second character, the
                // lower four bits stay zero, and two '=' follow.
                encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
                encodedData[encodedIndex++] = '=';
                encodedData[encodedIndex] = '=';
                break;
            }
            case 16: {
                b1 = binaryData[dataIndex++];
                b2 = binaryData[dataIndex];
                l = (byte) (b2 & 0x0f);
                k = (byte) (b1 & 0x03);

                final byte value1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
                final byte value2 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);

                encodedData[encodedIndex++] = ENCODE_TABLE[value1];
                encodedData[encodedIndex++] = ENCODE_TABLE[value2 | k << 4];
                // Two leftover bytes: b2's low four bits shifted left by two give the third
                // character, then one '=' follows.
                encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
                encodedData[encodedIndex] = '=';
                break;
            }
        }
        return new String(encodedData);
    }

    private static boolean isBase64Char(char c) {
        // Characters at or above 128 would index past the table, so they are rejected before the
        // lookup.
        return (c < 128 && DECODE_TABLE[c] != -1);
    }

    /**
     * Shifts non-whitespace characters to the front of the same array and returns their count; the
     * tail beyond that count keeps its old contents.
     */
    private static int removeWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }
        int newSize = 0;
        final int len = data.length;
        for (int i = 0; i < len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    private static boolean isPadding(char octect) {
        return octect == '=';
    }

    private static boolean isWhitespace(char octect) {
        return octect == ' ' || octect == '\r' || octect == '\n' || octect == '\t';
    }

}
