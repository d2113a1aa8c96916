package com.evladex.go.docs.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approver's decision on a document version, with the reason of a rejection.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocsProcessModel {

	private Long docsId;

	private String status;

	private String reason;

	private SimpleUserModel actor;

	private Date createdAt;
}
