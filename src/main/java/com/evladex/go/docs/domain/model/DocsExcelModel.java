package com.evladex.go.docs.domain.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder's registered documents for its Excel list.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class DocsExcelModel {

	private String folderName;

	private List<DocsListModel> docs;
}
