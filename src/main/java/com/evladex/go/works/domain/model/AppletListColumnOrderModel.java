package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The columns (cids) of a list view in their new order.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletListColumnOrderModel {

	private Long appletId;

	private Long viewId;

	private List<String> columns = new ArrayList<>();
}
