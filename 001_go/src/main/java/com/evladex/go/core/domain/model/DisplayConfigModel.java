package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The images a company shows on its pages, as URLs ready for the page.
 */
@Getter
@Setter
@NoArgsConstructor
public class DisplayConfigModel {

	private String loginThumb;

	private String mobileThumb;

	private String faviconPath;
}
