package com.evladex.go.mail.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The counts of the folders and quick folders a gadget shows. */
@Getter
@Setter
public class MailFolderGadgetModel {

	private boolean dormant;
	private List<MailFolderModel> folderList;
	private List<MailFolderModel> quickFolderList;
}
