package com.evladex.go.community.domain.model;

/**
 * A community the user belongs to, as its page and the menu show it.
 */
public class CommunityInfoModel extends CommunityByUserModel {
}
