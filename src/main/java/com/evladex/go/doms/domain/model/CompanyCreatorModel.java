package com.evladex.go.doms.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A site DOMS creates: its names and addresses, the uuid DOMS knows it by (a new one when empty),
 * its quotas, the number of users it is licensed for and the add-on channels it may use.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyCreatorModel {

	private String uuid;

	private String name;

	private String domainName;

	private String siteUrl;

	private String locale;

	private Long mailQuota;

	private Long storageQuota;

	private Long userLicense;

	private List<String> licenseCodes = new ArrayList<>();
}
