package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Readers to add to documents: each may then read them, and is kept as not having read them yet.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocumentsReadersModel {
	private List<Long> docIds = new ArrayList<>();
	private List<ApprUserModel> readers = new ArrayList<>();
}
