package com.evladex.go.mail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.hmef.Attachment;
import org.apache.poi.hmef.HMEFMessage;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.mail.model.MailAttachBasicModel;

/**
 * A message and its parts. A part is named by its path from the message's body: "1", "2" for the
 * parts of a multipart body, "1.2" for one inside the first; "1" is the body of a message that is
 * not multipart.
 */
public class TMailMessage {

	private final MimeMessage message;

	public TMailMessage(MimeMessage message) {
		this.message = message;
	}

	public MimeMessage getMessage() {
		return message;
	}

	/** The text to show, as HTML: the HTML body when there is one, else the plain text. */
	public String getContents() throws MessagingException, IOException {
		Part html = findText(message, "text/html");
		if (html != null) {
			return (String) html.getContent();
		}
		Part text = findText(message, "text/plain");
		return text == null ? "" : StringEscapeUtils.escapeHtml((String) text.getContent()).replace("\n", "<br>\n");
	}

	private static Part findText(Part part, String type) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				Part found = findText(multipart.getBodyPart(i), type);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
		return part.isMimeType(type) && !isAttachment(part) ? part : null;
	}

	private static boolean isAttachment(Part part) throws MessagingException {
		return Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null || part.isMimeType("message/rfc822");
	}

	/** The attached files and messages; the files inside a TNEF part (winmail.dat) follow it with their tnefKey. */
	public List<MailAttachBasicModel> getAttachments() throws MessagingException, IOException {
		List<MailAttachBasicModel> attachments = new ArrayList<>();
		if (message.isMimeType("multipart/*")) {
			addAttachments((Multipart) message.getContent(), "", attachments);
		} else if (isAttachment(message)) {
			attachments.add(toAttach(message, "1"));
		}
		return attachments;
	}

	private void addAttachments(Multipart multipart, String prefix, List<MailAttachBasicModel> attachments) throws MessagingException, IOException {
		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart part = multipart.getBodyPart(i);
			String path = prefix + (i + 1);
			if (part.isMimeType("multipart/*")) {
				addAttachments((Multipart) part.getContent(), path + ".", attachments);
			} else if (isAttachment(part)) {
				attachments.add(toAttach(part, path));
				if (part.isMimeType("application/ms-tnef")) {
					for (Attachment file : new HMEFMessage(part.getInputStream()).getAttachments()) {
						MailAttachBasicModel inner = new MailAttachBasicModel();
						inner.setPart(path);
						inner.setTnefKey(getTnefName(file));
						inner.setFileName(inner.getTnefKey());
						inner.setSize(file.getContents().length);
						attachments.add(inner);
					}
				}
			}
		}
	}

	private static MailAttachBasicModel toAttach(Part part, String path) throws MessagingException {
		MailAttachBasicModel model = new MailAttachBasicModel();
		model.setPart(path);
		model.setFileName(getFileName(part));
		model.setSize(part.getSize());
		model.setContentType(part.getContentType().split(";")[0].trim().toLowerCase());
		return model;
	}

	/** The part's file name (decoded); "message.eml" for an attached message without one. */
	public static String getFileName(Part part) throws MessagingException {
		String name = part.getFileName();
		if (name == null) {
			return part.isMimeType("message/rfc822") ? "message.eml" : "attachment";
		}
		try {
			return MimeUtility.decodeText(name);
		} catch (IOException e) {
			return name;
		}
	}

	/** The part at the path; NotFoundException when there is none. */
	public Part getPart(String path) throws MessagingException, IOException {
		Part part = message;
		for (String index : path.split("\\.")) {
			int i = Integer.parseInt(index) - 1;
			if (part.isMimeType("multipart/*") && i >= 0 && i < ((Multipart) part.getContent()).getCount()) {
				part = ((Multipart) part.getContent()).getBodyPart(i);
			} else if (part != message || i != 0) {
				throw new NotFoundException("no part " + path);
			}
		}
		return part;
	}

	/** The message attached at the path (read from a copy of this one made here). */
	public TMailMessage getNested(String path) throws MessagingException, IOException {
		Part part = new TMailMessage(new MimeMessage(message)).getPart(path);
		if (!part.isMimeType("message/rfc822")) {
			throw new NotFoundException("no message at part " + path);
		}
		return new TMailMessage((MimeMessage) part.getContent());
	}

	/** The file of the TNEF part at the path named tnefKey. */
	public Attachment getTnefFile(String path, String tnefKey) throws MessagingException, IOException {
		for (Attachment file : new HMEFMessage(getPart(path).getInputStream()).getAttachments()) {
			if (getTnefName(file).equals(tnefKey)) {
				return file;
			}
		}
		throw new NotFoundException("no file " + tnefKey + " in part " + path);
	}

	private static String getTnefName(Attachment file) {
		return file.getLongFilename() != null ? file.getLongFilename() : file.getFilename();
	}
}
