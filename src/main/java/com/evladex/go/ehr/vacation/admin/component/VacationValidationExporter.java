/*
 * Writes every vacation the service reports as having mismatched points for one date into a text
 * file in the app temp directory, one comma-separated line per record. export wraps doExport with
 * start and end log lines and swallows any exception, so failures show only in the log. doExport
 * first gets a fresh path from getFile, which refuses to overwrite, then queries VacationService
 * and streams the rows through a buffered writer.
 */
package com.evladex.go.ehr.vacation.admin.component;

import com.evladex.go.common.util.DateTimeUtil;
import com.evladex.go.core.component.DirectoryHelper;
import com.evladex.go.ehr.vacation.domain.model.VacationValidModel;
import com.evladex.go.ehr.vacation.service.VacationService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.io.FileExistsException;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class VacationValidationExporter implements VacationExporter {

    private static final Logger log = LoggerFactory.getLogger(VacationValidationExporter.class);

    private static final String SLASH = "/";

    @Autowired
    private VacationService vacationService;
    @Autowired
    private DirectoryHelper appDirectory;


    @Override
    @Async
    public void export(final String date) {
        try {
            log.info("export start!!");
            doExport(date);
        } catch (Exception e) {
            log.error("failure to export.", e);
        } finally {
            log.info("export end!!");
        }

    }

    private void doExport(String date) {
        FileOutputStream fos = null;
        OutputStreamWriter os = null;
        BufferedWriter bw = null;

        try {
            // getFile runs before the query, so an existing target file throws and skips the
            // query, and nothing is truncated; a null date makes new File throw, which is also
            // caught below.
            fos = new FileOutputStream(getFile(date));
            // No charset is given, so the platform default encoding is used.
            os = new OutputStreamWriter(fos);
            bw = new BufferedWriter(os);
            // The file name comes from the raw date text, but the query uses that text parsed with
            // the yyMMdd pattern.
            List<VacationValidModel> vacationValidModels = vacationService.getVacationsWhichNotMatchedPointAndList(DateTimeUtil.getDateFromStringDefaultNow(date, "yyMMdd"));
            for (VacationValidModel model : vacationValidModels) {
                StringBuilder builder = new StringBuilder();
                builder.append("CompanyId : ").append(model.getCompanyId()).append(",");
                builder.append("UserId : ").append(model.getUserId()).append(",");
                builder.append("VacationId : ").append(model.getVacationId()).append(",");
                builder.append("VacationPoint : ").append(model.getVacationPoint()).append(",");
                builder.append("HistoryPoint : ").append(model.getHistoryPoint()).append(",");
                builder.append("UpdatedAt : ").append(model.getUpdatedAt()).append(",");
                builder.append("reason : ").append(model.getReason());
                bw.write(builder.toString());
                bw.newLine();
                // Flushing per row keeps lines already written in the file if a later row throws.
                bw.flush();
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            // Closed outermost first; closeQuietly ignores the nulls left when getFile fails and
            // suppresses IOExceptions from closing.
            IOUtils.closeQuietly(bw);
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * The path is tempDirectory + /Validation_ + last segment + .txt; an existing file is
     * rejected, so a second export for the same date fails until that file is removed.
     */
    private File getFile(String date) throws FileExistsException {
        // keep only the last path segment so the file stays inside the temp directory
        String safeDate = new File(date).getName();
        File file = new File(appDirectory.getTempDirectory() + SLASH + "Validation_" +  safeDate + ".txt");
        if (file.exists()) {
            throw new FileExistsException("File is already exists - " + file.getAbsolutePath());
        }
        return file;
    }
}
