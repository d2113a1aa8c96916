package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a directory sync changes in an account; what is null stays.
 */
@Getter
@Setter
@NoArgsConstructor
public class SyncAccountEditModel {

	private String password;

	private String name;

	private String employeeNumber;

	private String positionCode;

	private String userGroupCode;

	private String emailGroupCode;
}
