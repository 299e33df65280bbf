/*
 * Fetches a URL and parses its body as UTF-8 JSON.
 */
package de.valvinix.extendedmapproperties;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UriHandler {

	/**
	 * Returns the JSON answer of an URL
	 * @param url
	 */
	public static JsonValue getJsonValueFromUrl(String url) throws IOException {
		// Each '|' is percent-encoded before the URL is opened, so locations=1,2|3,4 becomes
		// locations=1,2%7C3,4; the reader is closed even if parsing throws.
		try(Reader reader = new InputStreamReader(new URL(url.replace("|", "%7C")).openStream(), StandardCharsets.UTF_8)) {
			return Json.parse(reader);
		}
	}
}
