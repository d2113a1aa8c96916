/*
 * Controls the ADMIN Quartz scheduler through internal endpoints: pausing it into standby,
 * resuming it, listing its jobs, and firing a single job. Every call passes the statically
 * imported ADMIN id to QuartzSchedulerService, so these endpoints target only that scheduler. The
 * controller extends ApiBaseController rather than ApiController.
 */
package com.evladex.go.core.internal.controller;

import static com.evladex.go.scheduler.service.QuartzSchedulerService.SchedulerId.ADMIN;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.scheduler.model.JobInvokeParameter;
import com.evladex.go.scheduler.model.JobModel;
import com.evladex.go.scheduler.service.QuartzSchedulerService;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalQuartzSchedulerController extends ApiBaseController {
    @Autowired
    private QuartzSchedulerService service;

    /**
     * Admin 의 스케쥴러를 pause
     */
    @RequestMapping(value = "/scheduler/local/pause", method = RequestMethod.PUT)
    @ResponseBody
    public Response pauseLocalScheduler() {
        // Pause maps to the service's standby call and pairs with the resume endpoint below; the
        // OK response is returned once the call returns.
        service.standby(ADMIN);
        return buildOkResponse();
    }

    /**
     * Admin 의 스케쥴러를 resume
     */
    @RequestMapping(value = "/scheduler/local/resume", method = RequestMethod.PUT)
    @ResponseBody
    public Response resumeLocalScheduler() {
        service.resume(ADMIN);
        return buildOkResponse();
    }

    /**
     * Admin scheduler 에 등록된 Job 리스트
     */
    @RequestMapping(value = "/scheduler/local/jobs", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Collection<JobModel>> getLocalJobs() {
        // The job collection from the service is returned inside the base controller's response
        // wrapper.
        return buildResponse(service.getJobs(ADMIN));
    }

    /**
     * Admin scheduler 의 Job 을 강제로 실행
     */
    @RequestMapping(value = "/scheduler/local/invoke", method = RequestMethod.POST)
    @ResponseBody
    public Response triggerLocalJob(@RequestBody JobInvokeParameter param) {
        // The group and name from the request body select the job within the ADMIN scheduler, and
        // both are passed through without checks here.
        service.triggerJob(ADMIN, param.getJobGroup(), param.getJobName());
        return buildOkResponse();
    }
}
