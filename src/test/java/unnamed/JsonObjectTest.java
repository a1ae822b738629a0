/*
 * Checks the JSON reader and writer behind the app's server traffic. It parses a nested login
 * answer with arrays, nulls and escaped text, and turns an error answer into an ApiException.
 * Malformed input must raise JsonException. Written objects keep insertion order with the id field
 * first, and the output reads back unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonObjectTest {

	@Test
	public void readsTheServersLoginAnswer() throws Exception {
		JsonObject answer = new JsonObject("{\"sessionToken\":{\"sessionId\":\"5f3a\",\"loginId\":\"1001\"}, "
				+ "\"services\":[\"chat\",{\"id\":2}],\"verificationStatuses\":{\"primaryEmailVerificationStatus\":"
				+ "{\"verified\":false}},\"uid\":null,\"note\":\"a \\\"b\\\"\\u0041\\n\"}");
		assertEquals("1001", answer.getObject("sessionToken").getString("loginId"));
		assertEquals(2, answer.getArray("services").values.size());
		assertFalse(answer.getObject("verificationStatuses").getObject("primaryEmailVerificationStatus").getBoolean("verified"));
		// uid is present but null, and has() reports it absent, so has() is false for null values
		// as well as missing keys.
		assertFalse(answer.has("uid"));
		assertEquals("a \"b\"A\n", answer.getString("note"));
	}

	@Test
	public void anErrorAnswerBecomesAnApiException() throws Exception {
		ApiException error = ContactSyncRequest.parseErrorResponse(new JsonObject("{\"errorCode\":409,\"message\":\"Taken\"}"));
		assertEquals(409, error.errorCode);
		assertEquals("Taken", error.toString());
		assertTrue(new JsonObject("{\"errorCode\":409}").has("errorCode"));
	}

	@Test
	public void badJsonIsRefused() {
		// Each string breaks one rule: empty text, a top-level array, a missing value, an unclosed
		// brace, a missing colon, an unquoted key, an unterminated string and a misspelt literal.
		String[] bad = { "", "[1]", "{\"a\":}", "{\"a\":1", "{\"a\" 1}", "{a:1}", "{\"a\":\"open}", "{\"a\":tru}" };
		for (int i = 0; i < bad.length; i++) {
			try {
				new JsonObject(bad[i]);
				fail("accepted " + bad[i]);
			} catch (JsonException expected) {
			}
		}
	}

	@Test
	public void writesFieldsInOrderWithTheIdFieldFirst() throws Exception {
		JsonObject profile = new JsonObject();
		// uid is never put, yet the expected output opens with "uid":null, so setIdField alone
		// places the field first.
		profile.setIdField("uid");
		profile.put("primaryEmail", "a\"b@ex.co");
		profile.put("n", new Integer(3));
		assertEquals("{\"uid\":null,\"primaryEmail\":\"a\\\"b@ex.co\",\"n\":3}", profile.toString());
		assertEquals("a\"b@ex.co", new JsonObject(profile.toString()).getString("primaryEmail"));
	}
}
