package com.evladex.go.works.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Who may use an applet: its managers (and its creator) change it, writers add documents, readers
 * read them; all* opens it to the whole company.
 */
@Getter
@Setter
@NoArgsConstructor
public class AppletShareModel {

	private List<Long> managerIds = new ArrayList<>();

	private List<Long> writerIds = new ArrayList<>();

	private List<Long> readerIds = new ArrayList<>();

	private boolean allWrite;

	private boolean allRead;
}
