package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The messenger links of a company, in their order.
 */
@Getter
@Setter
@NoArgsConstructor
public class BaseLinkMenuModel {

	private Long companyId;
	private List<LinkMenuModel> linkMenus = new ArrayList<>();
}
