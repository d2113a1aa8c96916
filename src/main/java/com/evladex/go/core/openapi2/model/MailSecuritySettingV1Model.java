package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The system's mail security settings (system settings "mail_secure_mail", "mail_tls_required", "mail_forward_blocked", "mail_max_attach_mb").
 */
@Getter
@Setter
@NoArgsConstructor
public class MailSecuritySettingV1Model {

	private boolean secureMail;

	private boolean tlsRequired;

	private boolean forwardBlocked;

	private Integer maxAttachMb;
}
