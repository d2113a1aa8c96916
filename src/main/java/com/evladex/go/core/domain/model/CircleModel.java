package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A circle: a set of targets (companies, departments with or without their sub-departments, users,
 * and users holding a code) that together stand for a group of users, e.g. who may see something.
 */
@Getter
@Setter
@NoArgsConstructor
public class CircleModel {

	private List<CircleNodeModel> nodes = new ArrayList<>();
}
