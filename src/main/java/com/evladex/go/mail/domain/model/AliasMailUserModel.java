package com.evladex.go.mail.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An alias with its members: users (by id) and other aliases (by id); memberEmails lists the
 * addresses its mail goes to.
 */
@Getter
@Setter
@NoArgsConstructor
public class AliasMailUserModel {

	private Long id;
	/** The part before the @; the domain is the company's. */
	private String emailId;
	private String email;
	private String name;
	private String description;
	private List<Long> userIds = new ArrayList<>();
	private List<Long> childAliasIds = new ArrayList<>();
	private List<String> memberEmails = new ArrayList<>();
}
