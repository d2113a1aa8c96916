/*
 * Request body listing box numbers of a dashboard; the list starts empty rather than null.
 */
package com.evladex.go.dashboard.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Boxes of a dashboard, by number.
 */
@Getter
@Setter
@NoArgsConstructor
public class BoxNumbersModel {

	private List<Integer> boxNumbers = new ArrayList<>();
}
