/*
 * Carries file bytes into and out of the web folders: temp uploads and mail attachments come in,
 * and downloads, zips, temp copies for mail writing and previews go out. Each method first has the
 * folder service resolve the model's folder, asking for write access only when adding files. The
 * outgoing methods then pick files by uid through getItems. IO failures become
 * IllegalStateException, except when saving mail attachments, where they leave the callback.
 */
package com.evladex.go.webfolder.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.Part;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.service.PreviewWebService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.model.MailAttachPreviewModel;
import com.evladex.go.mail.model.MailMessageBasicModel;
import com.evladex.go.mail.model.MailWriteAttachModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.service.MailMessageService;
import com.evladex.go.webfolder.model.WebfolderFileCondModel;
import com.evladex.go.webfolder.model.WebfolderFileUploadCondModel;
import com.evladex.go.webfolder.model.WebfolderMailAttachSaveModel;

/** The files of the web folders: kept from uploads or from mail, sent as downloads, previews or mail attachments. */
@Service
public class WebfolderFileWebService {

	@Autowired
	private WebfolderFolderWebService folderWebService;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private PreviewWebService previewWebService;

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private UserService userService;

	/** Keeps the uploaded files in the folder, in place of those of their names. */
	public void uploadFiles(Long userId, WebfolderFileUploadCondModel model) {
		// Write access is asked for, so a shared folder must be shared with edit rights. A missing
		// folder, or a path leaving the web folder, throws.
		File folder = folderWebService.resolve(userId, model, true);
		try {
			for (UploadAttachModel upload : model.getFileList()) {
				// checkName refuses a name with a separator, or one that is . or .., which keeps
				// each copy inside the folder; a file of the same name is overwritten.
				Files.copy(attachFileHelper.getTempFile(upload.getHostId(), upload.getFilePath()).toPath(),
						new File(folder, WebfolderFolderWebService.checkName(upload.getFileName())).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			// Files copied before a failure stay in the folder.
			throw new IllegalStateException("the upload was not kept", e);
		}
	}

	/** Keeps the attachments of the user's message in the folder. */
	public void saveMailAttach(Long userId, WebfolderMailAttachSaveModel model) {
		File folder = folderWebService.resolve(userId, model, true);
		MailMessageBasicModel message = new MailMessageBasicModel();
		message.setFolderName(model.getMailFolderName());
		message.setUid(model.getMailUid());
		// The message is found by its mail folder name and uid, in the store connection built from
		// the user's email address.
		messageService.onMessage(new StoreConnectModel(userService.get(userId).getEmail()), message, (store, mailFolder, mail) -> {
			for (String path : model.getParts()) {
				Part part = new TMailMessage(mail).getPart(path);
				try (InputStream in = part.getInputStream()) {
					// Each part path picks one attachment. It is kept under its own file name,
					// checked, and replaces any file of that name.
					Files.copy(in, new File(folder, WebfolderFolderWebService.checkName(TMailMessage.getFileName(part))).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			// The callback has to return a value, and nothing here reads it.
			return null;
		});
	}

	/** The files copied to the temp folder, to attach to a message being written. */
	public List<MailWriteAttachModel> writeMailAttach(Long userId, WebfolderFileCondModel model) {
		List<MailWriteAttachModel> attaches = new ArrayList<>();
		// Read access is enough, and with no names only files picked by uid are taken, so no uids
		// gives an empty list.
		for (File file : folderWebService.getItems(folderWebService.resolve(userId, model, false), null, model.getUids())) {
			MailWriteAttachModel attach = new MailWriteAttachModel();
			attach.setName(file.getName());
			attach.setSize(file.length());
			attach.setType("normal");
			attach.setHostId(ServiceEnvironmentHolder.getHostId());
			try {
				// The bytes are copied into the temp store, and the returned key together with
				// this host's id identifies that copy.
				attach.setUpkey(attachFileHelper.saveTempFile(new FileInputStream(file)));
			} catch (IOException e) {
				throw new IllegalStateException("not copied: " + file, e);
			}
			attaches.add(attach);
		}
		return attaches;
	}

	/** Sends the file as a download, or several in a zip. */
	public void downloadFiles(HttpServletRequest request, HttpServletResponse response, Long userId, WebfolderFileCondModel model) {
		List<File> files = folderWebService.getItems(folderWebService.resolve(userId, model, false), null, model.getUids());
		try {
			// Exactly one file is sent as itself, named and sized from the file, while none or
			// several go into one zip.
			if (files.size() == 1) {
				attachFileHelper.responseFile(request, response, files.get(0), files.get(0).getName(), files.get(0).length());
				return;
			}
			response.setContentType("application/zip");
			attachFileHelper.setDownloadResponseHeader("webfolder.zip", request, response);
			// Closing the zip writes its directory, so the stream is complete only when this block
			// ends; zero files give an empty zip.
			try (OutputStream out = response.getOutputStream(); ZipOutputStream zip = new ZipOutputStream(out)) {
				for (File file : files) {
					// Entries take the bare file name, and all items come from one folder, so the
					// names do not clash.
					zip.putNextEntry(new ZipEntry(file.getName()));
					Files.copy(file.toPath(), zip);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("the download was not sent", e);
		}
	}

	/** The preview page of the file, made by the document converter. */
	public MailAttachPreviewModel previewFile(Long userId, WebfolderFileCondModel model) {
		// Only the first item is previewed, that is, the file of the first given uid.
		File file = folderWebService.getItems(folderWebService.resolve(userId, model, false), null, model.getUids()).get(0);
		MailAttachPreviewModel preview = new MailAttachPreviewModel();
		preview.setFileName(file.getName());
		try {
			// The file is copied to the temp store, and the converter is given its name and key
			// and returns the preview URL.
			preview.setUrl(previewWebService.convertTempFile(file.getName(), attachFileHelper.saveTempFile(new FileInputStream(file)), null));
		} catch (IOException e) {
			throw new IllegalStateException("not copied: " + file, e);
		}
		return preview;
	}
}
