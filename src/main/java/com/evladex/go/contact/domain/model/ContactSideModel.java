package com.evladex.go.contact.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The side menu of the address books: the user's groups, his departments' books with their
 * groups, and the company's top folders he may read.
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactSideModel {

	private List<ContactGroupModel> personalGroups = new ArrayList<>();

	private List<ContactCopyModel> depts = new ArrayList<>();

	private List<ContactGroupModel> companyGroups = new ArrayList<>();
}
