/*
 * Serves the admin background-job screens: triggering the data-sync Quartz job, listing jobs and
 * their items with paging and sorting, deleting jobs, and re-running failed items. Listing goes
 * through SystemService, retries and single-item lookups go through AdminJobRetryManager, and
 * deletion calls AdminJobRepository directly. Many handlers are mapped to both a plain path and a
 * /system-prefixed path that reach the same code. The job lists receive the session company id and
 * the retry calls receive the session user id, both from the ApiBaseController helpers.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.properties.SyncDataProperties;
import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.AdminJobRetryManager;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AdminJobDataSetModel;
import com.evladex.go.core.domain.model.AdminJobItemModel;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.repository.AdminJobRepository;
import com.evladex.go.core.service.SystemService;
import com.evladex.go.scheduler.service.QuartzSchedulerService;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 백그라운드작업에 대한 핸들러
 */
@AllArgsConstructor
@RestController
public class AdminJobController extends ApiBaseController {

    @NonNull
    private final SyncDataProperties properties;

    @NonNull
    private final QuartzSchedulerService schedulerService;

    @NonNull
    private final SystemService systemService;

    @NonNull
    private final AdminJobRepository repository;

    @NonNull
    private final AdminJobRetryManager adminJobRetryManager;

    @RequestMapping(value = {"/sync/job", "/system/sync/job"}, method = RequestMethod.POST)
    @ResponseBody
    public Response invokeSyncJob() {
        // An empty data directory means sync is not set up, so the endpoint answers not-found
        // instead of triggering the job.
        if (!hasSyncProperties()) {
            throw new NotFoundException();
        }

        // The job is addressed by a fixed group and name in the ADMIN scheduler. These must match
        // the key under which SyncDataJob is registered in that scheduler.
        String jobGroup = "DEFAULT";
        String jobName = "SyncDataJob";

        this.schedulerService.triggerJob(QuartzSchedulerService.SchedulerId.ADMIN, jobGroup, jobName);

        return buildOkResponse();
    }

    /**
     * Treats sync as enabled only when a non-empty data directory is configured.
     */
    private boolean hasSyncProperties() {
        String generatorPath = this.properties.getDataDir();
        return StringUtil.isNotEmpty(generatorPath);
    }

    /**
     * Differs from the site list below only in passing true rather than false as the first
     * argument to getAdminJobs.
     */
    @GetMapping("/system/adminjob/list")
    @ResponseBody
    public ResponseWrapper<PageModel<AdminJobStatusModel>> getAdminJobs(@RequestParam(value = "page", defaultValue = "0") int page,
                                                                        @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                                        @RequestParam(value = "property", defaultValue = "startedAt") String property,
                                                                        @RequestParam(value = "direction", defaultValue = "desc") String direction) {
        // Sort is sent as a single "property direction" string. With all defaults, this asks for
        // page 0, 20 rows, sorted by "startedAt desc".
        return buildResponse(this.systemService.getAdminJobs(true, getSessionCompanyId(), page, offset, new String[]{property + " " + direction}));
    }

    @GetMapping("/site/adminjob/list")
    @ResponseBody
    public ResponseWrapper<PageModel<AdminJobStatusModel>> getSiteAdminJobs(@RequestParam(value = "page", defaultValue = "0") int page,
                                                                            @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                                            @RequestParam(value = "property", defaultValue = "startedAt") String property,
                                                                            @RequestParam(value = "direction", defaultValue = "desc") String direction) {
        return buildResponse(this.systemService.getAdminJobs(false, getSessionCompanyId(), page, offset, new String[]{property + " " + direction}));
    }

    @DeleteMapping({"/adminjob/{jobId}", "/system/adminjob/{jobId}"})
    @ResponseBody
    public Response deleteAdminJob(@PathVariable("jobId") Long jobId) {
        // Deletes the job record straight through the repository, without going through
        // SystemService.
        this.repository.delete(jobId);

        return buildOkResponse();
    }

    /**
     * The status segment is passed through as text to getAdminJobItems. The default sort here is
     * "id desc", not startedAt.
     */
    @RequestMapping(value = {"/adminjob/{jobId}/item/{status}", "/system/adminjob/{jobId}/item/{status}"}, method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<AdminJobItemModel>> getAdminJobItems(@PathVariable("jobId") Long jobId,
                                                                          @PathVariable("status") String status,
                                                                          @RequestParam(value = "page", defaultValue = "0") int page,
                                                                          @RequestParam(value = "offset", defaultValue = "20") int offset,
                                                                          @RequestParam(value = "property", defaultValue = "id") String property,
                                                                          @RequestParam(value = "direction", defaultValue = "desc") String direction) {
        return buildResponse(this.systemService.getAdminJobItems(jobId, status, page, offset, new String[]{property + " " + direction}));
    }

    @PostMapping({"/adminjob/retry/all/{jobId}", "/system/adminjob/retry/all/{jobId}"})
    @ResponseBody
    public Response retryAllFailedJobItems(@PathVariable("jobId") Long jobId) {
        // Passes null as the job data, whereas the site variant at /adminjob/retry/all/site passes
        // the posted strings in that position.
        this.adminJobRetryManager.retryAllFailedJobItems(jobId, getSessionUserId(), null);
        return buildOkResponse();
    }

    @PostMapping("/adminjob/retry/site/{jobId}")
    @ResponseBody
    public Response retryJobItems(@PathVariable("jobId") Long jobId,
                                  @RequestBody AdminJobDataSetModel adminJobDataSetModel) {
        // Item ids arrive as strings and are converted to Long before the retry. The posted data
        // fills the argument that the id-only variant below leaves null.
        List<Long> ids = CollectionUtil.transformToLong(adminJobDataSetModel.getItemIds());
        this.adminJobRetryManager.retryNewJobWithDataCopy(jobId, ids, adminJobDataSetModel.getData(), getSessionUserId());
        return buildOkResponse();
    }

    /**
     * Shares its Java name with the handler above but is mapped to a different path, so Spring
     * routes the two by URL, not by signature.
     */
    @PostMapping("/adminjob/retry/all/site/{jobId}")
    @ResponseBody
    public Response retryAllFailedJobItems(@PathVariable("jobId") Long jobId,
                                           @RequestBody List<String> jobData) {
        this.adminJobRetryManager.retryAllFailedJobItems(jobId, getSessionUserId(), jobData);
        return buildOkResponse();
    }

    @PostMapping({"/adminjob/retry/{jobId}", "/system/adminjob/retry/{jobId}"})
    @ResponseBody
    public Response retryJobItems(@PathVariable("jobId") Long jobId,
                                  @RequestBody List<String> jobItemIds) {
        // Converts the string ids the same way as the site variant but passes null where that
        // variant passes posted data.
        List<Long> ids = CollectionUtil.transformToLong(jobItemIds);
        this.adminJobRetryManager.retryNewJobWithDataCopy(jobId, ids, null, getSessionUserId());
        return buildOkResponse();
    }

    @GetMapping({"/adminjob/item/{itemId}", "/system/adminjob/item/{itemId}"})
    @ResponseBody
    public ResponseWrapper<AdminJobItemModel> getAdminJobItem(@PathVariable("itemId") Long itemId) {
        return buildResponse(this.adminJobRetryManager.getJobItemItemModel(itemId));
    }

}
