package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The password policy of the system admins' accounts: lengths, expiry in days (0: never) and the
 * failures before a lock.
 */
@Getter
@Setter
@NoArgsConstructor
public class SystemPasswordConfigModel {

	private int minLength = 8;
	private int maxLength = 64;
	private int expireDays;
	private int loginFailLimit = 5;
}
