package com.evladex.go.common.type;

/**
 * The steps of the install, as the system setting "install_state" records them: the licence,
 * the mail domain, the first site, then done.
 */
public enum InstallState {

	READY("ready"), LICENSE("license"), DOMAIN("domain"), SITE("site"), DONE("done");

	private final String state;

	InstallState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}

	/** The step named state, or null. */
	public static InstallState of(String state) {
		for (InstallState value : values()) {
			if (value.state.equalsIgnoreCase(state)) {
				return value;
			}
		}
		return null;
	}
}
