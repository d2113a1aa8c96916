package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** A company's mail banner: a name, its HTML and where it leads. */
@Getter
@Setter
public class MailBannerModel {

	private Long id;
	private String name;
	private String content;
	private String linkUrl;
}
