package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document another one refers to.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocReferenceModel extends DocListModel {
}
