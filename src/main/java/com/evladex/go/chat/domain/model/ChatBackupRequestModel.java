package com.evladex.go.chat.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The days of a room's messages to back up; an end not given is open.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatBackupRequestModel {

	private Date startDate;

	private Date endDate;
}
