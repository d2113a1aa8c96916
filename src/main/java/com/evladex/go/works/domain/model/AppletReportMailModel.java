package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A report mailed: to whom, its subject and text, and the image sent with it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletReportMailModel {

	private List<String> receivers = new ArrayList<>();

	private String subject;

	private String content;

	private AttachModel attach;
}
