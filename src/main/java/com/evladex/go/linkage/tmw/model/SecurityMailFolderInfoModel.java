package com.evladex.go.linkage.tmw.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder in which the security centre holds the user's mail (quarantine, spam, virus), with the
 * number of messages held.
 */
@Getter
@Setter
@NoArgsConstructor
public class SecurityMailFolderInfoModel {

	private String folderId;

	private String name;

	private long count;
}
