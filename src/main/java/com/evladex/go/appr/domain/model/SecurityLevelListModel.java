/*
 * Wraps the list of SecurityLevelModel entries in one bean with Lombok accessors.
 */
package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The company's security levels.
 */
@Getter
@Setter
@NoArgsConstructor
public class SecurityLevelListModel {

	/**
	 * Empty, not null, until a setter replaces it.
	 */
	private List<SecurityLevelModel> securityLevels = new ArrayList<>();
}
