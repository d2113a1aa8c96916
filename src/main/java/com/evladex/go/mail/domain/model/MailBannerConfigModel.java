package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** Whether the company's mail page shows its banner. */
@Getter
@Setter
public class MailBannerConfigModel {

	private boolean useBanner;
}
