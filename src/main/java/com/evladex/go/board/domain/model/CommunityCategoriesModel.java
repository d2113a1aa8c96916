package com.evladex.go.board.domain.model;

/**
 * A community whose boards the user may read.
 */
public class CommunityCategoriesModel extends OwnerTargetCategoriesModel {
}
