package com.evladex.go.ehr.hrcard.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.ehr.hrcard.domain.HRCardTable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The card settings of a company: the sections not shown, and those a user may write on his own
 * card; with, when read, whether the reader is a master.
 */
@Getter
@Setter
@NoArgsConstructor
public class HRCardManageModel {

	private List<HRCardTable> hiddenTables = new ArrayList<>();

	private List<HRCardTable> userEditableTables = new ArrayList<>();

	private boolean master;
}
