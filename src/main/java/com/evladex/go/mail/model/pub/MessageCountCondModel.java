package com.evladex.go.mail.model.pub;

import lombok.Getter;
import lombok.Setter;

/** Which folders the public mail API counts: the one named, or those of the bounds. */
@Getter
@Setter
public class MessageCountCondModel {

	private String clientIp;
	private String folderName;
	private FolderBounds folderBounds;
	private boolean useQuota;

	/** The mailbox's own folders (default), the user's (user) or all of them (all). */
	public enum FolderBounds {
		DEFAULT, USER, ALL;

		/** The bounds of the name (in any case); DEFAULT for another. */
		public static FolderBounds getByValue(String value) {
			for (FolderBounds bounds : values()) {
				if (bounds.name().equalsIgnoreCase(value)) {
					return bounds;
				}
			}
			return DEFAULT;
		}
	}
}
