package com.evladex.go.works.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A company's use of works: its applets and their documents.
 */
@Getter
@AllArgsConstructor
public class WorksUsagePresentModel {

	private long appletCount;

	private long docCount;
}
