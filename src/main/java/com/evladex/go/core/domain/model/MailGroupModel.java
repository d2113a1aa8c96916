package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A mail group of the mail server: its address, name and member addresses.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailGroupModel {

	private String email;
	private String name;
	private List<String> members = new ArrayList<>();
}
