package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The system's password rules: the kinds of characters a password must mix, and how many of
 * them at least.
 */
@Getter
@Setter
@NoArgsConstructor
public class PasswordRulesModel {

	private boolean upperCase;
	private boolean lowerCase;
	private boolean digit;
	private boolean symbol;
	/** How many of the kinds above a password holds at least (0 to 4). */
	private int minKinds;
	/** The longest run of one repeated character allowed (0: no limit). */
	private int maxRepeat;
}
