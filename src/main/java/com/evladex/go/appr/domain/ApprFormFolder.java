/*
 * JPA entity for go_appr_form_folders, where each company's folders form a tree through parentId.
 */
package com.evladex.go.appr.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder of approval forms; a root folder has no parent.
 */
@Entity
@Table(name = "go_appr_form_folders")
@Getter
@Setter
@NoArgsConstructor
public class ApprFormFolder {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	/**
	 * A plain id rather than a JPA relation, so reading a folder loads neither its parent nor its
	 * children.
	 */
	private Long parentId;

	private String name;

	private int sortOrder;
}
