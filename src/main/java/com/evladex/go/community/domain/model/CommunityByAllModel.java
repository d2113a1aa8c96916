package com.evladex.go.community.domain.model;

/**
 * A community of the list of all open ones, with the reading user's place in it.
 */
public class CommunityByAllModel extends CommunityByUserModel {
}
