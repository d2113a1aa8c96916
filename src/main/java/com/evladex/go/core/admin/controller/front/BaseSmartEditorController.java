package com.evladex.go.core.admin.controller.front;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.FileUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.AuthenticateManager;
import com.evladex.go.core.component.ServiceEnvironmentHolder;

/**
 * The photo uploads of the SmartEditor (the web editor): an image is kept as a temp file, and the
 * editor gets its name and its URL (the original size thumbnail) in the editor's reply format,
 * "&bNewLine=true&sFileName=...&sFileURL=...", or "&errstr=..." for a file that is not an image.
 */
public class BaseSmartEditorController {

	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private AuthenticateManager authenticateManager;

	/** The HTML5 uploader: the image is the body, its name the "file-name" header (URL-encoded). */
	@RequestMapping(value = "/smarteditor/photo/upload/html5", method = RequestMethod.POST)
	@ResponseBody
	public String uploadHtml5(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (!authenticateManager.isAuthenticated()) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return null;
		}
		String fileName = URLDecoder.decode(StringUtil.nvl(request.getHeader("file-name"), ""), "UTF-8");
		return save(request.getInputStream(), fileName);
	}

	/** The form uploader: the image is the part "Filedata"; the reply goes to the editor's callback page (on this site) as its query. */
	@RequestMapping(value = "/smarteditor/photo/upload", method = RequestMethod.POST)
	public String upload(@RequestParam(value = "Filedata", required = false) MultipartFile file, @RequestParam String callback,
			@RequestParam(value = "callback_func", required = false) String callbackFunc, HttpServletResponse response) throws IOException {
		if (!authenticateManager.isAuthenticated()) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return null;
		}
		if (!callback.startsWith("/") || callback.startsWith("//") || callback.startsWith("/\\")) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return null;
		}
		String reply = file == null ? "&errstr=" : save(file.getInputStream(), file.getOriginalFilename());
		return "redirect:" + callback + "?callback_func=" + encode(StringUtil.nvl(callbackFunc, "")) + reply;
	}

	private String save(InputStream in, String fileName) throws IOException {
		if (!FileUtil.isImageType(FileUtil.extractFileExtension(fileName))) {
			in.close();
			return "&errstr=" + encode(fileName);
		}
		String filePath = attachFileHelper.saveTempFile(in);
		String url = ContextPathHolder.getContextPath() + "/thumb/temp/" + ServiceEnvironmentHolder.getHostId() + "/original" + filePath;
		return "&bNewLine=true&sFileName=" + encode(fileName) + "&sFileURL=" + url;
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, "UTF-8");
	}
}
