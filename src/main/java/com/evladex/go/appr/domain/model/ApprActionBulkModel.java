package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One act on several documents: the approval password and opinion, or the new receiver (userId).
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprActionBulkModel {

	private List<Long> docIds = new ArrayList<>();

	private String comment;

	private String apprPasswd;

	private Long userId;
}
