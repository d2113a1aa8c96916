package com.evladex.go.core.util;

import java.io.Serializable;
import java.util.Comparator;

import com.evladex.go.core.domain.Company;

/**
 * Orders companies oldest first (by id); a company without an id comes last.
 */
public class CompanyComparator implements Comparator<Company>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(Company a, Company b) {
		Long idA = a.getId();
		Long idB = b.getId();
		if (idA == null) {
			return idB == null ? 0 : 1;
		}
		return idB == null ? -1 : idA.compareTo(idB);
	}
}
