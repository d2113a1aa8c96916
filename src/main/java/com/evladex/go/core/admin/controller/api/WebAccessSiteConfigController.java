/*
 * Lets an admin manage the per-company web access site config and move its allowed-IP list in and
 * out as a plain text file. Saving and reading are keyed by the session company, while the on-flag
 * query passes no company. Export writes the IP list supplied in the request straight into a
 * downloadable attachment, and import reads an uploaded text file back into a list of lines, so
 * the round trip runs through the client and the server keeps no file.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.component.WebAccessSiteConfigManager;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.WebAccessSiteConfigModel;

import java.beans.ConstructorProperties;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/access/site/config")
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("configManager")))
public class WebAccessSiteConfigController extends ApiController {

    private final WebAccessSiteConfigManager configManager;

    // Returns void, so on success the client gets an empty body with the default status.
    @RequestMapping(method = {RequestMethod.POST, RequestMethod.PUT})
    public void saveSiteConfig(@RequestBody WebAccessSiteConfigModel model) {
        configManager.saveWebAccessSiteConfig(getSessionCompanyId(), model);
    }

    @GetMapping
    @ResponseBody
    public ResponseWrapper<WebAccessSiteConfigModel> getSiteConfig() {
        return buildResponse(configManager.getWebAccessSiteConfig(getSessionCompanyId()));
    }

    // The manager is called without a company id, so the flag does not depend on the session
    // company here.
    @GetMapping("/on")
    @ResponseBody
    public ResponseWrapper<Boolean> useWebAccessSiteConfig() {
        return buildResponse(configManager.useWebAccessSiteConfig());
    }

    @PostMapping("/export")
    public void exportAllowedIps(HttpServletResponse response, @RequestParam List<String> allowedIps) throws IOException {
        // The name is a 14-digit timestamp followed by _IP_List.txt; URL encoding leaves these
        // letters, digits, underscores and the dot unchanged.
        String fileName = new DateTime().toString("yyyyMMddHHmmss") + "_IP_List.txt";
        fileName = URLEncoder.encode(fileName, "UTF-8");

        response.setContentType("applicaiton/download;charset=utf-8");
        response.setHeader("Content-Transfer-Encoding", "binary");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

        PrintWriter out = response.getWriter();
        // Entries are joined with CRLF and no trailing line break, so an empty list yields an
        // empty file.
        out.print(StringUtils.join(allowedIps, "\r\n"));
        // Closing the writer flushes the text and commits the response.
        out.close();
    }

    @PostMapping("/import")
    @ResponseBody
    public ResponseWrapper<List<String>> importAllowedIps(@RequestPart(value = "file", required = false) MultipartFile file) throws IOException {
        // The part is declared optional so a missing file reaches this check and produces the
        // application's BadRequestException instead of Spring's missing-part error.
        if (file == null) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
        }
        // the uploaded name is not used as a path, so it cannot point outside a temp file
        File transferredFile = File.createTempFile("allowed_ips", ".txt");
        try {
            file.transferTo(transferredFile);

            // Every line, blank ones included, becomes one entry; nothing here trims or validates
            // the addresses.
            List<String> lines = FileUtils.readLines(transferredFile);
            return buildResponse(lines);
        } finally {
            // Deleting in finally removes the temp file whether the read succeeds or throws; the
            // result of delete is ignored.
            transferredFile.delete();
        }
    }
}
