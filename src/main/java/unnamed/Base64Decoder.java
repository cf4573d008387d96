/*
 * Turns a Base64 string back into text. The static blocks build the 64-symbol alphabet and then a
 * 128-entry reverse table from it. decodeToString runs the input through decodeChars four
 * characters at a time, then builds a String from the bytes with the platform default charset.
 * Empty input gives an empty string, and a length that is not a multiple of 4 throws
 * IllegalArgumentException.
 */
package unnamed;

/** This class enables a string in Base64 to be translated back into plain text.
*/
public final class Base64Decoder
{
	/** Table of Base64 characters */
private static char[] alphabet;
static {
	alphabet = new char[64];
	int index = 0;
	for( char ch = 'A'; ch <= 'Z'; ch++ ) {
		alphabet[index++] = ch;
	}
	for( char ch = 'a'; ch <= 'z'; ch++ ) {
		alphabet[index++] = ch;
	}
	for( char ch = '0'; ch <= '9'; ch++ ) {
		alphabet[index++] = ch;
	}
	alphabet[index++] = '+';
	alphabet[index] = '/';
}

/**
*  Used to translate Base64 characters back into a byte representation.
*  Init to -1 to indicate character not valid.
 */
private static byte[] decodeTable;

public static String decodeToString(String base64String)
{
	return new String(decodeToBytes(base64String));
}

private static byte[] decodeToBytes(String base64String)
{
	return decodeChars(base64String.toCharArray());
}

private static byte[] decodeChars(char[] chars)
{
    int iLen = chars.length;
    if (iLen % 4 != 0) {
        throw new IllegalArgumentException(
            "Length of Base64 encoded input string is not a multiple of 4.");
    }
    // Trailing '=' padding is dropped, and oLen counts only real bytes: for "TWE=", iLen is 3 and
    // oLen is (3*3)/4 = 2.
    while (iLen > 0 && chars[iLen-1] == '=') {
        iLen--;
    }
    int oLen = (iLen*3) / 4;
    byte[] out = new byte[oLen];
    
    int ip = 0;
    int op = 0;
    while (ip < iLen) {
        char i0 = chars[ip++];
        char i1 = chars[ip++];
        // A third or fourth symbol past the end is read as 'A' (value 0), and the op<oLen checks
        // keep its filler byte out of the output.
        char i2 = ip < iLen ? chars[ip++] : 'A';
        char i3 = ip < iLen ? chars[ip++] : 'A';
        // Rejecting codes above 127 keeps the table lookups below inside the 128-entry table.
        if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) { 
            throw new IllegalArgumentException(
                "Illegal character in Base64 encoded data.");
        }
        int b0 = decodeTable[i0];
        int b1 = decodeTable[i1];
        int b2 = decodeTable[i2];
        int b3 = decodeTable[i3];
        if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
            throw new IllegalArgumentException(
                "Illegal character in Base64 encoded data.");
        }
        // Four 6-bit values carry three bytes: o0 takes all of b0 plus the top 2 bits of b1, o1
        // the low 4 bits of b1 plus the top 4 of b2, and o2 the low 2 bits of b2 plus all of b3.
        int o0 = ( b0 <<2) | (b1>>>4);
        int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
        int o2 = ((b2 & 3)<<6) | b3;
        out[op++] = (byte)o0;
        if (op<oLen) {
            out[op++] = (byte)o1;
        }
        if (op<oLen) {
            out[op++] = (byte)o2;
        }
    }
    return out;
}

private Base64Decoder() {}

static {
    // This block must stay after the alphabet block, because static initialisers run in text order
    // and this table is filled from alphabet.
    decodeTable = new byte[128];
    for (int i = 0; i<decodeTable.length; i++) { 
        // -1 marks every code that is not a Base64 symbol, '=' included, so decodeChars can reject
        // it.
        decodeTable[i] = -1;
    }
    for (byte i = 0; i<64; i++) {
        decodeTable[alphabet[i]] = i;
    }
}
}
