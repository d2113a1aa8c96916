package com.evladex.go.ehr.attnd.domain.model;

import com.evladex.go.core.domain.model.AuthModel;

import lombok.NoArgsConstructor;

/**
 * Whether the session user may read a user's attendance, and change his records.
 */
@NoArgsConstructor
public class AttndAuthModel extends AuthModel {

	public AttndAuthModel(boolean read, boolean write) {
		super(read, write);
	}
}
