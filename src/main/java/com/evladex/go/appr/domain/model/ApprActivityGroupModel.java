package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A named group of steps of an approval line, in order.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprActivityGroupModel {

	private String name;

	private List<ApprActivityModel> activities = new ArrayList<>();
}
