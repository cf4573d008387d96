/*
 * Checks the code rule and the Base64 decoding without the emulator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The rules that the vehicle code and the server's messages rest on. */
public class RulesTest
{
	@Test
	public void aCodeHas18DigitsEndingInTheSumOfItsGroups()
	{
		// The valid cases fit a code whose last three digits are the last three digits of the sum
		// of its first five three-digit groups: 123+456+789+012+345 = 1725 gives 725, and 1050
		// gives 050. Spaces around the code are accepted.
		assertTrue(VectorCodeForm.isValidCode(" 123456789012345725 "));
		assertTrue(VectorCodeForm.isValidCode("100200300400050050"));
		assertFalse(VectorCodeForm.isValidCode("12345678901234572"));
		assertFalse(VectorCodeForm.isValidCode("1234567890123457250"));
		assertFalse(VectorCodeForm.isValidCode("123456789012345726"));
	}

	@Test
	public void decodesBase64WithOrWithoutPadding()
	{
		assertEquals("A", Base64Decoder.decodeToString("QQ=="));
		assertEquals("AB", Base64Decoder.decodeToString("QUI="));
		assertEquals("Rientrare in sede", Base64Decoder.decodeToString("UmllbnRyYXJlIGluIHNlZGU="));
	}

	@Test
	public void refusesMalformedBase64()
	{
		// Each is malformed: three characters, a '*', and a non-ASCII letter.
		for (String bad : new String[] { "QUJ", "QU*D", "QU\u00e8D" })
			try
			{
				Base64Decoder.decodeToString(bad);
				fail(bad);
			} catch (IllegalArgumentException e)
			{
			}
	}
}
