package com.evladex.go.appr.domain.model;

import lombok.NoArgsConstructor;

/**
 * A signature of the company's official documents.
 */
@NoArgsConstructor
public class OfficialSignModel extends OfficialItemModel {
}
