package com.evladex.go.docs.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A reader of a document and when he read it last.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocsInfoReaderModel {

	private SimpleUserModel reader;

	private Date updatedAt;
}
