package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A site's (company's) web access restriction: when on, only the allowed addresses (an address,
 * or a prefix ending with '*') reach the site.
 */
@Getter
@Setter
@NoArgsConstructor
public class WebAccessSiteConfigModel {

	private boolean use;

	private List<String> allowedIps = new ArrayList<>();
}
