package com.evladex.go.store.service;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Checks the calls of the app store against the key the site received when it registered (bought
 * its store service). The program ships no key: until one is registered every call is refused.
 */
@Service
public class StoreRegistrationService {

	/** System setting holding the store registration key. */
	public static final String REGISTRATION_KEY = "store_registration_key";

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * True only when the JSON body's "key" equals the registered key.
	 *
	 * @throws com.google.gson.JsonSyntaxException when the body is not JSON
	 */
	public boolean validateKey(String body) {
		JsonElement json = JsonParser.parseString(body);
		String registeredKey = configProvider.getServiceConfig(REGISTRATION_KEY);
		if (StringUtil.isEmpty(registeredKey) || !json.isJsonObject()) {
			return false;
		}
		JsonElement key = ((JsonObject) json).get("key");
		if (key == null || !key.isJsonPrimitive()) {
			return false;
		}
		return MessageDigest.isEqual(registeredKey.getBytes(StandardCharsets.UTF_8), key.getAsString().getBytes(StandardCharsets.UTF_8));
	}
}
