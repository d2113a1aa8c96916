/*
 * A Lombok data holder for the registered licence packs. The three flags are primitives, so they
 * default to false.
 */
package com.evladex.go.core.openapi2.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The licence packs the install registered.
 */
@Getter
@Setter
@NoArgsConstructor
public class LicensePackV1Model {

	/**
	 * The list starts out empty, so getPacks returns a list even when no pack was ever added.
	 */
	private List<String> packs = new ArrayList<>();

	private boolean mobile;

	private boolean approval;

	private boolean alliance;
}
