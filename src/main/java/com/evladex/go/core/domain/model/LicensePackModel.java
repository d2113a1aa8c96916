package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The licence packs the install registered (none without a licence).
 */
@Getter
@Setter
@NoArgsConstructor
public class LicensePackModel {

	private boolean licensed;
	private List<String> packs = new ArrayList<>();

	public LicensePackModel(List<String> packs) {
		this.packs = packs;
		this.licensed = !packs.isEmpty();
	}
}
