package com.evladex.go.docs.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder of the documents library. As a request: its name, description, parent, whether new
 * documents wait for approval and who approves them; in a move, its new parent and place.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyDocsFolderModel {

	private Long id;

	private Long parentId;

	private String name;

	private String description;

	private Integer sortOrder;

	private boolean approval;

	private List<Long> approverIds = new ArrayList<>();

	private boolean favorite;
}
