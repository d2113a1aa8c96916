package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An official receiver's version of a completed document.
 */
@Getter
@Setter
@NoArgsConstructor
public class OfficialVersionModel extends ApprUserModel {
}
