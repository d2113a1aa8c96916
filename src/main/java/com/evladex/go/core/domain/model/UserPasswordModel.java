package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A password change: the current password and the new one twice.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserPasswordModel {

	private String currentPassword;

	private String newPassword;

	private String newPasswordConfirm;
}
