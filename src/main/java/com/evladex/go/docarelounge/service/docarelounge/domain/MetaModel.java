package com.evladex.go.docarelounge.service.docarelounge.domain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the client needs to open the DoCare lounge for the user: the lounge address with the
 * ticket DoCare issued, and who enters.
 */
@Getter
@Setter
@NoArgsConstructor
public class MetaModel {

	private String loungeUrl;

	private String ticket;

	private String companyName;

	private String userName;

	private String email;
}
