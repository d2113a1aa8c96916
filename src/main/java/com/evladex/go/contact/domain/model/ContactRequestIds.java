package com.evladex.go.contact.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Contacts and groups a request acts on, and the department of a department book.
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactRequestIds {

	private List<Long> contactIds = new ArrayList<>();

	private List<Long> groupIds = new ArrayList<>();

	private Long deptId;
}
