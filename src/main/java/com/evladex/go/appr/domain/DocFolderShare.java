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
 * A department or user folder shared with a user, or with a department's members.
 */
@Entity
@Table(name = "go_appr_folder_shares")
@Getter
@Setter
@NoArgsConstructor
public class DocFolderShare {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long folderId;

	private Long userId;

	private Long deptId;
}
