package com.evladex.go.core.domain.model;

/**
 * The settings of one app (board, community) a company admin saves; checked by
 * AppConfigModelValidator.
 */
public interface AppConfigModel {
}
