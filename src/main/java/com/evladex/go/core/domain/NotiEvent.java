package com.evladex.go.core.domain;

/**
 * What a notification tells of; each event belongs to one category.
 */
public enum NotiEvent {

	/** A notification an outside system sends through the API, linking to its own page. */
	EXTERNAL_NOTI(NotiCategory.EXTERNAL),
	/** A notification an add-on channel sends to the users of a company. */
	CHANNEL_NOTI(NotiCategory.CHANNEL),
	/** A notification to an app's managers; its message starts with the app's code (see AppAuthType). */
	MANAGER_NOTI(NotiCategory.MANAGER),
	/** A survey's creator asks those who have not answered it yet to answer. */
	SURVEY_RESPONSE_REQUEST(NotiCategory.SURVEY);

	private final NotiCategory category;

	NotiEvent(NotiCategory category) {
		this.category = category;
	}

	public NotiCategory getCategory() {
		return category;
	}
}
