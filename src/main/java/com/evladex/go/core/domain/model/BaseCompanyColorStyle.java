package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The color style the sites show unless a site picks its own.
 */
@Getter
@Setter
@NoArgsConstructor
public class BaseCompanyColorStyle {

	private String colorStyle;
}
