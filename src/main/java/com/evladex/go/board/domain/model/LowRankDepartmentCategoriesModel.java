package com.evladex.go.board.domain.model;

/**
 * A department the user manages, or one below it.
 */
public class LowRankDepartmentCategoriesModel extends OwnerTargetCategoriesModel {
}
