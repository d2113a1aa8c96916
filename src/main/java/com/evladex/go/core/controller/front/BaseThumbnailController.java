/*
 * Streams image files to the response, either untouched or as a PNG scaled to fit SMALL_SIZE
 * pixels on its longer side. Temp files are located by host id and the rest of the request path.
 * Attachments are located by an encrypted id resolved with the session user's login id, after an
 * authentication check. Both handlers resolve a File through AttachFileHelper and pass it, with
 * the size segment, to writeThumbnail, which answers 404 for any size other than original or small
 * and for files ImageIO cannot read.
 */
package com.evladex.go.core.controller.front;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.HandlerMapping;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.AuthenticateManager;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.session.SessionContext;

/**
 * Image thumbnails of uploaded (temp) files, GET /thumb/temp/{hostId}/{size}/{path}, and of
 * attachments, GET /thumb/attach/{size}/{encryptedId} (the id AttachFileHelper.encryptAttachId gave
 * the signed-in user), where size is "small" (at most 160 pixels a side, PNG) or "original" (the
 * file as uploaded).
 */
public class BaseThumbnailController {

	/**
	 * This is the longest side, in pixels, of a small thumbnail.
	 */
	static final int SMALL_SIZE = 160;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private AuthenticateManager authenticateManager;

	@Autowired
	private SessionContext sessionContext;

	@RequestMapping(value = "/thumb/temp/{hostId}/{size}/**", method = RequestMethod.GET)
	public void getTempThumbnail(@PathVariable("hostId") String hostId, @PathVariable("size") String size, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The path after /thumb/temp/{hostId}/{size} is the file path, slashes included:
		// /thumb/temp/h1/small/docs/a.png gives /docs/a.png.
		String pattern = "/thumb/temp/" + hostId + "/" + size;
		String path = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
		writeThumbnail(attachFileHelper.getTempFile(hostId, path.substring(path.indexOf(pattern) + pattern.length())), size, response);
	}

	@RequestMapping(value = "/thumb/attach/{size}/{encryptedId:.+}", method = RequestMethod.GET)
	public void getAttachThumbnail(@PathVariable("size") String size, @PathVariable("encryptedId") String encryptedId, HttpServletResponse response)
			throws IOException {
		// The check runs before the session user is read, so an anonymous request gets 401 and
		// returns without touching the session.
		if (!authenticateManager.isAuthenticated()) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		AttachFile attach = attachFileHelper.getAttachFileByEncryptedId(encryptedId, sessionContext.getSessionUser().getLoginId());
		File file = attachFileHelper.getFile(attach);
		// isFile is false both for a missing path and for a directory, and both end in
		// NotFoundException carrying the attachment id.
		if (!file.isFile()) {
			throw new NotFoundException("attach file not found: " + attach.getId());
		}
		writeThumbnail(file, size, response);
	}

	private static void writeThumbnail(File file, String size, HttpServletResponse response) throws IOException {
		// original streams the bytes unchanged, with the content type guessed from the file and
		// falling back to application/octet-stream when Files.probeContentType returns null.
		if ("original".equals(size)) {
			String type = Files.probeContentType(file.toPath());
			response.setContentType(type == null ? "application/octet-stream" : type);
			response.setContentLengthLong(file.length());
			Files.copy(file.toPath(), response.getOutputStream());
			return;
		}
		// Only small is decoded. Any other size, and any file that ImageIO.read cannot decode (it
		// then returns null), end in 404.
		BufferedImage image = "small".equals(size) ? ImageIO.read(file) : null;
		if (image == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The scale never exceeds 1, so images are only shrunk: 640x480 gives 0.25 and a 160x120
		// thumbnail, while 100x50 stays 100x50.
		double scale = Math.min(1.0, (double) SMALL_SIZE / Math.max(image.getWidth(), image.getHeight()));
		// Math.max keeps each side at least 1 pixel. For example, 4000x10 scales by 0.04 to
		// 160x0.4, whose height rounds to 0 and is raised to 1.
		int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
		// An ARGB target keeps transparency for the PNG written below.
		BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = thumbnail.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		response.setContentType("image/png");
		// try-with-resources closes the response stream once the PNG is written.
		try (OutputStream out = response.getOutputStream()) {
			ImageIO.write(thumbnail, "png", out);
		}
	}
}
