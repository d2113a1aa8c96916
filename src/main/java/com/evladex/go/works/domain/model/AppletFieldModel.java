package com.evladex.go.works.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A field of a form: its cid (the key of its value in a document), name and type: text, textarea,
 * number, date (yyyy-MM-dd), select (one of options) or applet (ids of documents of the applet
 * appletId).
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletFieldModel {

	private String cid;

	private String name;

	private String type;

	private boolean required;

	private List<String> options;

	private Long appletId;
}
