package com.evladex.go.appr.domain.model;

import com.evladex.go.core.domain.model.ActionLogModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A version of a document's body: the action that left it, by whom and when.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocumentVersionModel extends ActionLogModel {

	private String title;

	private String content;
}
