package com.evladex.go.community.domain.model;

/**
 * A community as the admin reads it, with its counts.
 */
public class CommunityAdminInfoModel extends CommunityByStatModel {
}
