package com.evladex.go.core.domain;

import java.util.function.Supplier;

import lombok.Getter;

/**
 * What the virus scanner said of a file: clean, infected (threat is the virus's name) or not
 * scanned (threat is the reason: "encrypted", "limit" for too big, "error").
 */
@Getter
public class VirusScanResult {

	public enum Status {
		CLEAN, INFECTED, FAIL
	}

	public static final String ENCRYPTED = "encrypted";
	public static final String LIMIT = "limit";
	public static final String ERROR = "error";

	private final Status status;

	private final String threat;

	private VirusScanResult(Status status, String threat) {
		this.status = status;
		this.threat = threat;
	}

	public static VirusScanResult clean() {
		return new VirusScanResult(Status.CLEAN, null);
	}

	public static VirusScanResult infected(String virusName) {
		return new VirusScanResult(Status.INFECTED, virusName);
	}

	public static VirusScanResult fail(String reason) {
		return new VirusScanResult(Status.FAIL, reason);
	}

	public boolean isVirusOrScanFail() {
		return status != Status.CLEAN;
	}

	public boolean isVirusInfected() {
		return status == Status.INFECTED;
	}

	/** The file was not scanned, for a reason the messages name ("virus.scan.fail." + threat). */
	public boolean isScanFailWithinReason() {
		return status == Status.FAIL && threat != null;
	}

	public boolean isEncryptedFile() {
		return status == Status.FAIL && ENCRYPTED.equals(threat);
	}

	/** The first supplier's value for an infected file, else the second's (a file not scanned). */
	public <T> T treatScanVirusResult(Supplier<T> whenVirus, Supplier<T> whenScanFail) {
		return isVirusInfected() ? whenVirus.get() : whenScanFail.get();
	}
}
