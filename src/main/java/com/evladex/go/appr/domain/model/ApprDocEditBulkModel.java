/*
 * Request body holding only the ids of documents to act on together.
 */
package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Documents sent together.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprDocEditBulkModel {

	/**
	 * Starts as an empty list, so it is not null before any setter runs.
	 */
	private List<Long> docIds = new ArrayList<>();
}
