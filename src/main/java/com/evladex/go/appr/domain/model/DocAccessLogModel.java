package com.evladex.go.appr.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One access to a document (a read, a download) as the document managers' log shows it.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocAccessLogModel {

	private Long docId;

	private String title;

	private String docNum;

	private String accessType;

	private Long userId;

	private String userName;

	private Date accessAt;
}
