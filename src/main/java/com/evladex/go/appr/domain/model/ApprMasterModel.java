package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.appr.domain.ApprMaster;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The kinds of master the user is of a document's company.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprMasterModel {

	private Long docId;

	private Long userId;

	private List<ApprMaster.MasterType> masterTypes = new ArrayList<>();
}
