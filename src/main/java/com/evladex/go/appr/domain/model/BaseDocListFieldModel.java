package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The columns (DocListModel properties) a document list of a folder type shows, in order; the
 * company's base when docFolderType is empty.
 */
@Getter
@Setter
@NoArgsConstructor
public class BaseDocListFieldModel {

	private String docFolderType;

	private List<String> fields = new ArrayList<>();
}
