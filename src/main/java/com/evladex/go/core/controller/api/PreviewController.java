/*
 * Serves document previews through PreviewWebService. Three endpoints ask the service to convert a
 * stored attachment, a temporary attachment or a temporary file, and each returns the service's
 * string result wrapped in a StringModel. The converted output is then fetched under
 * /preview/rs/{previewDirName}/..., and that path is streamed back as a raw file, while the
 * pdfinfo path returns page details as JSON. Request values used as paths pass through
 * validatePath from FileValidator before they reach the service. Session user lookup and
 * buildResponse come from ApiController.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PreviewPDFPageInfo;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.core.exception.NotFoundFileException;
import com.evladex.go.core.service.PreviewWebService;
import com.evladex.go.core.validator.self.FileValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PreviewController extends ApiController implements FileValidator {
	private static final Logger log = LoggerFactory.getLogger(PreviewController.class);

	@Autowired
	private PreviewWebService previewWebService;

	@Autowired
	private MessageSourceHelper messageHelper;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@ResponseBody
	@RequestMapping(value = "/preview/attach/{encryptedAttachFileId}", method = RequestMethod.GET)
	public ResponseWrapper<StringModel> convertAttachFileForPreview(@PathVariable("encryptedAttachFileId") String encryptedAttachFileId) {
		// The attachment id arrives encrypted and is passed on as is, together with the current
		// session user's login id.
		return buildResponse(new StringModel(previewWebService.convert(encryptedAttachFileId, getSessionUser().getLoginId())));
	}

	@ResponseBody
	@RequestMapping(value = "/preview/attachTemp", method = RequestMethod.GET)
	public ResponseWrapper<StringModel> convertAttachTempFileForPreview(@RequestParam(value = "realname", required = true) String realName,
		@RequestParam(value = "folder", required = true) String folder, @RequestParam(value = "tempname", required = true) String tempName) {
		// Only folder and tempName are path-checked; realName goes to the service unchecked.
		validatePath(new String[] { folder, tempName });
		return buildResponse(new StringModel(previewWebService.convertTempAttach(realName, folder, tempName)));
	}

	@ResponseBody
	@RequestMapping(value = "/preview/tempFile", method = RequestMethod.POST)
	public ResponseWrapper<StringModel> convertTempFileForPreview(@RequestParam(value = "fileName", required = true) String fileName, @RequestParam(value = "filePath", required = true) String filePath, @RequestParam(value = "hostId", required = true) String hostId) {
		// fileName and filePath are path-checked; hostId goes to the service unchecked.
		validatePath(new String[] { fileName, filePath });
		return buildResponse(new StringModel(previewWebService.convertTempFile(fileName, filePath, hostId)));
	}

	@RequestMapping(value = "/preview/rs/{previewDirName}/**", method = RequestMethod.GET)
	public void getPreviewHtml(@PathVariable("previewDirName") String previewDirName, final HttpServletRequest request, final HttpServletResponse response)
		throws IOException {
		validatePath(new String[] { previewDirName });
		File resource = null;
		try {
			// The full request URI is handed over, so the service works out which file under the
			// preview directory the trailing part of the path names.
			resource = previewWebService.getConvertedResource(previewDirName, request.getRequestURI());
		} catch (NotFoundFileException e) {
			// As the log text says, the resource may be missing while a conversion is still
			// running; the client is redirected to an error page instead of getting a 404.
			log.debug("File can be null if not yet nonblock conversion finished. Req uri: {}", request.getRequestURI());
			redirectNotFoundPage(response);
			return;
		}
		writeFileToResponse(response, resource);
	}

	private void redirectNotFoundPage(HttpServletResponse response) throws IOException {
		// Both texts are URL-encoded as UTF-8 because they travel as query parameters of the
		// redirect.
		String title = URLEncoder.encode(messageHelper.getMessage("error.service.title"), "UTF-8");
		String message = URLEncoder.encode(messageHelper.getMessage("error.service.preview.message"), "UTF-8");
		// The context path is prefixed because sendRedirect is given a path that starts at the
		// server root.
		response.sendRedirect(ContextPathHolder.getContextPath() + "/error/500?msg=" + message + "&hasBackButton=false&title=" + title);
	}

	private void writeFileToResponse(HttpServletResponse response, File file) {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file.getPath());
			// The media type comes from the file itself, and UTF-8 is always added as the charset.
			String mediaType = attachFileHelper.getMediaType(file);
			response.setContentType(new StringBuilder().append(mediaType).append("; charset=").append("UTF-8").toString());
			// no-cache makes the client revalidate, so it does not show stale preview output.
			response.setHeader("cache-control", "no-cache");
			IOUtils.copy(inputStream, response.getOutputStream());
			response.flushBuffer();
		} catch (Exception e) {
			log.error("File path error for preview : " + file.getPath(), e);
		} finally {
			// closeQuietly does nothing on null, which covers the case where the stream could not
			// be opened.
			IOUtils.closeQuietly(inputStream);
		}
	}

	@ResponseBody
	@RequestMapping(value = "/preview/rs/pdfinfo/{previewDirName}/{page}", method = RequestMethod.GET)
	public PreviewPDFPageInfo getPreviewPDFInfo(@PathVariable("previewDirName") String previewDirName, @PathVariable("page") int page)
		throws IOException {
		validatePath(new String[] { previewDirName });
		// page is bound from the path as an int, so a non-numeric value fails binding before this
		// method runs.
		return previewWebService.getConvertedPDFPageInfo(previewDirName, page);
	}

}
