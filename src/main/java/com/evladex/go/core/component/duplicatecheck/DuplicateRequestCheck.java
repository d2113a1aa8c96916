package com.evladex.go.core.component.duplicatecheck;

import java.io.Serializable;
import java.util.Date;

/**
 * One guarded request: subclasses name the key that two requests must not hold at once (for
 * example "TODOITEM/5") and the message that tells which request was refused. Subclasses call
 * {@link #init()} once their fields are set.
 */
public abstract class DuplicateRequestCheck implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private Date startedAt;

	/** Milliseconds after its start when another request may take the key over; none: never. */
	private Long timeout;

	/** Fixes the key from the subclass's fields. */
	protected void init() {
		this.key = makeKey();
	}

	protected abstract String makeKey();

	protected abstract String getMessage();

	public String getKey() {
		return key;
	}

	public Date getStartedAt() {
		return startedAt;
	}

	void setStartedAt(Date startedAt) {
		this.startedAt = startedAt;
	}

	public Long getTimeout() {
		return timeout;
	}

	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString() {
		return "DuplicateRequestCheck [key=" + key + ", startedAt=" + startedAt + "]";
	}
}
