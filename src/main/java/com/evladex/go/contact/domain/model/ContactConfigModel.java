package com.evladex.go.contact.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's contact (address book) settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactConfigModel {

	/** The company address book is in use. */
	private boolean companyContactUse;
	/** Users may share their address books. */
	private boolean contactShare;
}
