/*
 * Turns a JSON object text into a string-keyed map with one ObjectMapper shared by every call.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static Map<String, Object> toMap(String json) {
		try {
			return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {});
		} catch (JsonProcessingException e) {
			// Malformed input surfaces unchecked, keeping the parser's message and cause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
