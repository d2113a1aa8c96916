package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a CSV file to import holds: its rows and, per refused row, why.
 */
@Getter
@Setter
@NoArgsConstructor
public class VerificationReport {

	private int totalCount;

	private List<String> errors = new ArrayList<>();
}
