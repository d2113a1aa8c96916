package com.evladex.go.board.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Something holding boards that the user may pick from: a department, the company or a community (type).
 */
@Getter
@Setter
@NoArgsConstructor
public class OwnerTargetCategoriesModel {

	private String type;

	private Long id;

	private String name;
}
