package com.evladex.go.contact.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Users of the org chart (named, or the members of departments) to import as contacts into an
 * address book (ownerType, and ownerDeptId for a department's), into its groups.
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactImportDeptModel {

	private List<Long> userIds = new ArrayList<>();

	private List<Long> deptIds = new ArrayList<>();

	private List<Long> groupIds = new ArrayList<>();

	private String writeType = "ADDNEW";

	private String ownerType = "USER";

	private Long ownerDeptId;
}
