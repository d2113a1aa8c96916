package com.evladex.go.works.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A filter with the query (as the document list takes it in q) it lists with.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletFilterModel extends SimpleAppletFilterModel {

	private String query;
}
