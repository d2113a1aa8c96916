package com.evladex.go.contact.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An address book contacts can be copied into, with its groups; the menu holds the books as
 * children.
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactCopyModel {

	private String type;

	private Long deptId;

	private String name;

	private List<ContactGroupModel> groups = new ArrayList<>();

	private List<ContactCopyModel> children = new ArrayList<>();
}
