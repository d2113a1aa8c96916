/*
 * Plain Lombok bean holding a form folder's id, name, parent id and sort order, with no logic.
 */
package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder of approval forms.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprFormFolderModel {

	private Long id;

	private String name;

	private Long parentId;

	private int sortOrder;
}
