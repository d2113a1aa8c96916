/*
 * A user registers an authenticator device and later signs in with its code once the company turns
 * OTP on. The test computes codes itself from the secret the server hands out, using
 * OtpAdminService.totp. It registers a device and checks that a second is refused. It then adds an
 * otp_use row for company 1 and signs in again, expecting access only after a valid OTP. Finally
 * it removes the row and the device.
 */
package com.evladex.go.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.codec.binary.Base32;
import org.junit.BeforeClass;
import org.junit.Test;

import com.evladex.go.support.GoServer;
import com.evladex.go.support.Http;
import com.evladex.go.support.Http.Reply;

/**
 * A user registers an authenticator app, and with OTP on for the company signs in with its code.
 */
public class OtpDeviceTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		GoServer.start();
	}

	/**
	 * The time step is the current time in 30-second units plus stepOffset; e.g. at 90,000 ms and
	 * offset 1 the step is 3 + 1 = 4.
	 */
	private static String code(String secret, long stepOffset) {
		return OtpAdminService.totp(new Base32().decode(secret), System.currentTimeMillis() / 30_000L + stepOffset);
	}

	/**
	 * Each call signs in on a fresh Http, so each session is separate.
	 */
	private static Http signIn() throws Exception {
		Http http = new Http();
		assertEquals(200, http.post(GoServer.userUrl("/api/login"), "{\"username\":\"bob\",\"password\":\"bob-pass-1\",\"companyId\":1}").status);
		return http;
	}

	@Test
	public void registerADeviceThenSignInWithItsCodeAndRemoveIt() throws Exception {
		// Removes user 3's devices so registration starts with none.
		GoServer.execute("DELETE FROM go_otp_devices WHERE userId = 3");
		Http http = signIn();
		// Takes the Base32 secret from the data field; if the pattern does not match, replaceAll
		// leaves the whole body.
		String secret = http.get(GoServer.userUrl("/api/otp/regist/code")).body.replaceAll(".*\"data\":\"([A-Z2-7]+)\".*", "$1");
		// A wrong code registers nothing: 400.
		assertEquals(400, http.post(GoServer.userUrl("/api/otp/device?otpCode=000000"), null).status);
		// Registers with the current step's code.
		Reply regist = http.post(GoServer.userUrl("/api/otp/device?deviceName=phone&otpCode=" + code(secret, 0)), null);
		assertEquals(regist.body, 200, regist.status);
		String deviceId = regist.body.replaceAll(".*\"deviceId\":\"([^\"]+)\".*", "$1");
		assertEquals(200, http.get(GoServer.userUrl("/api/otp/regist/check")).status);
		assertTrue(http.get(GoServer.userUrl("/api/otp/device")).body.contains("\"deviceName\":\"phone\""));
		// a second device is refused
		assertEquals(500, http.post(GoServer.userUrl("/api/otp/device?otpCode=" + code(secret, 1)), null).status);

		// Turns OTP on for company 1; the row id 90 lets the finally delete exactly this row.
		GoServer.execute("INSERT INTO go_company_configs (id, companyId, configType, configName, configValue) VALUES (90, 1, 'SECURITY', 'otp_use', 'on')");
		try {
			Http otpUser = signIn();
			// Until the OTP step is done, the new session is refused with 403.
			assertEquals(403, otpUser.get(GoServer.userUrl("/api/alive")).status);
			// A wrong code is refused with 401.
			assertEquals(401, otpUser.post(GoServer.userUrl("/api/otpLogin"), "{\"otp\":\"000000\"}").status);
			// the registration used the current step's code, so the next step's code is the fresh one
			assertEquals(200, otpUser.post(GoServer.userUrl("/api/otpLogin"), "{\"otp\":\"" + code(secret, 1) + "\"}").status);
			// After a valid code the session works.
			assertEquals(200, otpUser.get(GoServer.userUrl("/api/alive")).status);
		} finally {
			GoServer.execute("DELETE FROM go_company_configs WHERE id = 90");
		}
		// Removes the device through the first session.
		assertEquals(200, http.send("DELETE", GoServer.userUrl("/api/otp/device/" + deviceId), null).status);
		// With no device left, the check reports the code 400 in its body.
		assertEquals("400", http.get(GoServer.userUrl("/api/otp/regist/check")).body.replaceAll(".*\"code\":\"(\\d+)\".*", "$1"));
	}
}
