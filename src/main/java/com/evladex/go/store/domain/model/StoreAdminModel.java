package com.evladex.go.store.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's store settings as its admin reads and saves them.
 */
@Getter
@Setter
@NoArgsConstructor
public class StoreAdminModel {

	private Long companyId;

	private List<StoreConfigModel> configs = new ArrayList<>();
}
