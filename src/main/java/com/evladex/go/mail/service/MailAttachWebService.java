/*
 * Handles the attachments of a stored message: it streams one part, or one file inside a TNEF
 * part, as a download; zips them all into a temp file for a later download; rewrites messages
 * without chosen parts; and converts a part for preview. Each operation hands a lambda to
 * messageService.onMessage, which gives it the store, IMAP folder and message named by the model's
 * folderName and uid and returns the lambda's result. Parts are addressed by dotted path strings.
 * Temp files written through AttachFileHelper carry the zip from the call that makes it to the
 * call that downloads it.
 */
package com.evladex.go.mail.service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Flags.Flag;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hmef.Attachment;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.service.PreviewWebService;
import com.evladex.go.mail.TMailMessage;
import com.evladex.go.mail.TMailStore;
import com.evladex.go.mail.model.MailAttachBasicModel;
import com.evladex.go.mail.model.MailAttachPreviewModel;
import com.evladex.go.mail.model.MailAttachZipFileModel;
import com.evladex.go.mail.model.MailMessageBasicModel;
import com.evladex.go.mail.model.MailMessageProcessModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.sun.mail.imap.IMAPFolder;

/** The attachments of a user's messages: downloads, a zip of them all, TNEF files, deleting and previews. */
@Service
public class MailAttachWebService {

	@Autowired
	private MailMessageService messageService;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private PreviewWebService previewWebService;

	/** Sends the part (inside the attached message at part, when nestedPart is given) as a download. */
	public void downloadAttachment(HttpServletRequest request, HttpServletResponse response, StoreConnectModel model, MailAttachBasicModel attach) {
		// The part is streamed inside the callback while the message is at hand; the lambda
		// returns null only because onMessage expects a value.
		messageService.onMessage(model, attach, (store, folder, message) -> {
			Part part = getPart(new TMailMessage(message), attach);
			send(request, response, TMailMessage.getFileName(part), part.getInputStream());
			return null;
		});
	}

	/** Sends the file named tnefKey of the TNEF part (winmail.dat) as a download. */
	public void downloadTnefAttachment(HttpServletRequest request, HttpServletResponse response, StoreConnectModel model, MailAttachBasicModel attach) {
		messageService.onMessage(model, attach, (store, folder, message) -> {
			// The TNEF file is read whole into memory and its bytes are sent; tnefKey also serves
			// as the download name.
			Attachment file = new TMailMessage(message).getTnefFile(attach.getPart(), attach.getTnefKey());
			send(request, response, attach.getTnefKey(), new ByteArrayInputStream(file.getContents()));
			return null;
		});
	}

	private static Part getPart(TMailMessage message, MailAttachBasicModel attach) throws MessagingException, IOException {
		// Without nestedPart the path is read in the message itself; with it, part names an
		// attached message and nestedPart a path inside that message, e.g. part 2 and nestedPart 1
		// give part 1 of the message attached as part 2.
		return attach.getNestedPart() == null ? message.getPart(attach.getPart()) : message.getNested(attach.getPart()).getPart(attach.getNestedPart());
	}

	private void send(HttpServletRequest request, HttpServletResponse response, String fileName, InputStream in) throws IOException {
		response.setContentType("application/octet-stream");
		attachFileHelper.setDownloadResponseHeader(fileName, request, response);
		// Both streams are closed when the copy ends or fails, since StreamUtils.copy leaves them
		// open.
		try (InputStream source = in; OutputStream out = response.getOutputStream()) {
			StreamUtils.copy(source, out);
		}
	}

	/** Zips every attachment of the message into the temp folder; the zip's path there, for downloadZipFile. */
	public MailAttachZipFileModel makeZipFileFromAttachments(StoreConnectModel model, MailAttachBasicModel attach) {
		return messageService.onMessage(model, attach, (store, folder, message) -> {
			TMailMessage mail = new TMailMessage(message);
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			Set<String> names = new HashSet<>();
			// The zip is built in memory and closed before toByteArray, because closing writes the
			// zip's central directory; bytes taken earlier would form an incomplete archive.
			try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
				for (MailAttachBasicModel file : mail.getAttachments()) {
					// Entries with a tnefKey are files inside a TNEF part, not parts of their own,
					// so only path-addressed parts go in.
					if (file.getTnefKey() == null) {
						String name = file.getFileName();
						// ZipOutputStream rejects duplicate entry names, so repeats get a counter
						// prefix: three files named a.pdf become a.pdf, 2_a.pdf and 3_a.pdf.
						for (int i = 2; !names.add(name); i++) {
							name = i + "_" + file.getFileName();
						}
						zip.putNextEntry(new ZipEntry(name));
						// StreamUtils.copy does not close the zip stream, so it stays open for the
						// next entry.
						StreamUtils.copy(mail.getPart(file.getPart()).getInputStream(), zip);
					}
				}
			}
			MailAttachZipFileModel zipFile = new MailAttachZipFileModel();
			zipFile.setZipFileName(attachFileHelper.saveTempFile(new ByteArrayInputStream(zipped.toByteArray())));
			// A message without a subject gives attachments.zip; otherwise the subject is used as
			// it is, e.g. Report gives Report.zip.
			zipFile.setDownloadFileName((message.getSubject() == null ? "attachments" : message.getSubject()) + ".zip");
			return zipFile;
		});
	}

	/** Sends the zip that makeZipFileFromAttachments made, named downloadFileName. */
	public void downloadZipFile(HttpServletRequest request, HttpServletResponse response, String email, String downloadFileName, String zipFileName) {
		// zipFileName is the temp name that makeZipFileFromAttachments returned; the file's length
		// is passed as the size to send.
		File zip = attachFileHelper.getTempFileLocally(zipFileName);
		try {
			response.setContentType("application/zip");
			attachFileHelper.responseFile(request, response, zip, downloadFileName, zip.length());
		} catch (IOException e) {
			throw new IllegalStateException("the zip was not sent", e);
		}
	}

	/** Takes the part out of the message (kept anew in its folder); the message's new uid. */
	public Long deleteAttachment(StoreConnectModel model, String folderName, Long uid, String part) {
		MailMessageBasicModel basic = new MailMessageBasicModel();
		basic.setFolderName(folderName);
		basic.setUid(uid);
		return messageService.onMessage(model, basic, (store, folder, message) -> removeParts(store, folder, message, Collections.singletonList(part)));
	}

	/** Takes every attachment out of the messages; the last one's new uid. */
	public Long deleteAttachmentAll(StoreConnectModel model, MailMessageProcessModel process) {
		// A null list is refused, while an empty one runs no loop and returns null.
		if (process.getUids() == null) {
			throw new BadRequestException("no message chosen");
		}
		Long newUid = null;
		MailMessageBasicModel basic = new MailMessageBasicModel();
		basic.setFolderName(process.getFolderName());
		// Each uid gets its own onMessage call, so the messages before a failing one have already
		// been rewritten.
		for (Long uid : process.getUids()) {
			basic.setUid(uid);
			// Same choice as the zip: every attachment without a tnefKey.
			newUid = messageService.onMessage(model, basic, (store, folder, message) -> removeParts(store, folder, message, new TMailMessage(message)
					.getAttachments().stream().filter(file -> file.getTnefKey() == null).map(MailAttachBasicModel::getPart).collect(Collectors.toList())));
		}
		return newUid;
	}

	private long removeParts(TMailStore store, IMAPFolder folder, MimeMessage message, List<String> parts)
			throws MessagingException, IOException {
		// The MimeMessage copy constructor builds a separate copy of the content, so removing
		// parts leaves the stored message as it is until the copy is uploaded.
		MimeMessage copy = new MimeMessage(message);
		TMailMessage mail = new TMailMessage(copy);
		// the last parts first, so that the paths of the others stay
		for (String path : parts.stream().sorted((a, b) -> comparePaths(b, a)).collect(Collectors.toList())) {
			Part part = mail.getPart(path);
			// A path that resolves to the message itself is not a BodyPart, so a single-part
			// message is never emptied.
			if (!(part instanceof BodyPart)) {
				throw new BadRequestException("the message's only part stays: " + path);
			}
			((BodyPart) part).getParent().removeBodyPart((BodyPart) part);
		}
		// saveChanges rebuilds the MIME headers and gives the copy a new Message-ID, so the
		// original ID is set back on the next line.
		copy.saveChanges();
		copy.setHeader("Message-ID", message.getMessageID());
		Flags flags = message.getFlags();
		// The server alone sets RECENT, so it is dropped before the flags are put on the copy.
		flags.remove(Flag.RECENT);
		copy.setFlags(flags, true);
		// The copy is appended first and the original is flagged DELETED only afterwards, so an
		// upload that throws leaves the original unflagged; nothing is expunged here.
		long newUid = messageService.uploadMessage(store, folder.getFullName(), mail);
		message.setFlag(Flag.DELETED, true);
		return newUid;
	}

	/**
	 * Compares dotted paths segment by segment with the shorter segment first, so numbers order by
	 * value: 2.9 comes before 2.10, and a parent such as 2 before its child 2.1. The removal loop
	 * sorts with the arguments swapped, giving 2.10, 2.9, 2.1, 2, 1, so children and later
	 * siblings are removed before the parts whose positions they depend on.
	 */
	private static int comparePaths(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			// Segments of equal length compare as strings, which for digits matches numeric order.
			int c = x[i].length() != y[i].length() ? Integer.compare(x[i].length(), y[i].length()) : x[i].compareTo(y[i]);
			if (c != 0) {
				return c;
			}
		}
		// When one path is a prefix of the other, the shorter path sorts first.
		return Integer.compare(x.length, y.length);
	}

	/** The preview page of the part, made by the document converter. */
	public MailAttachPreviewModel previewAttachment(StoreConnectModel model, MailAttachBasicModel attach) {
		return messageService.onMessage(model, attach, (store, folder, message) -> {
			Part part = getPart(new TMailMessage(message), attach);
			MailAttachPreviewModel preview = new MailAttachPreviewModel();
			preview.setFileName(TMailMessage.getFileName(part));
			// The part is kept as a temp file, and the temp name is passed to the converter with
			// the part's file name; the converter's result becomes the preview URL.
			preview.setUrl(previewWebService.convertTempFile(preview.getFileName(), attachFileHelper.saveTempFile(part.getInputStream()), null));
			return preview;
		});
	}
}
