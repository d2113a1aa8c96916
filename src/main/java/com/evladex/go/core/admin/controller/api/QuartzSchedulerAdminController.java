/*
 * Gives administrators HTTP control over three scheduler groups reached through
 * QuartzSchedulerServiceProxy: the global scheduler, the per-host admin scheduler and the admin
 * serial scheduler. Each group has handlers to list jobs, pause (the proxy's standby), resume and
 * run a job on demand, and each handler is a single proxy call followed by an ok response or the
 * wrapped job list. Admin pause, resume and invoke name a host, taken from a query parameter or
 * from the JobInvokeParameter body; global and serial pause and resume take none. Serial invoke
 * still passes a host name from the body.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.scheduler.model.JobInvokeParameter;
import com.evladex.go.scheduler.model.JobModel;
import com.evladex.go.scheduler.service.QuartzSchedulerServiceProxy;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class QuartzSchedulerAdminController extends ApiBaseController {

    /**
     * The only collaborator; every scheduler action goes through it.
     */
    @Autowired
    private QuartzSchedulerServiceProxy serviceProxy;

    @RequestMapping(value = "/scheduler/global/jobs", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<Collection<JobModel>> getGlobalJobs() {
        return buildResponse(serviceProxy.getGlobalSchedulerJobs());
    }

    /**
     * Pausing maps to the proxy's standby call.
     */
    @RequestMapping(value = "/scheduler/global/pause", method = RequestMethod.PUT)
    @ResponseBody
    public Response pauseGlobalScheduler() {
        serviceProxy.standbyGlobalScheduler();
        return buildOkResponse();
    }

    @RequestMapping(value = "/scheduler/global/invoke", method = RequestMethod.POST)
    public @ResponseBody
    Response triggerGlobalJob(@RequestBody JobInvokeParameter param) {
        serviceProxy.triggerGlobalSchedulerJobs(param.getJobGroup(), param.getJobName());
        return buildOkResponse();
    }

    @RequestMapping(value = "/scheduler/global/resume", method = RequestMethod.PUT)
    @ResponseBody
    public Response resumeGlobalScheduler() {
        serviceProxy.resumeGlobalScheduler();
        return buildOkResponse();
    }

    @RequestMapping(value = "/scheduler/admin/jobs", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<Collection<JobModel>> getAdminJobs() {
        return buildResponse(serviceProxy.getAdminSchedulerJobs());
    }

    /**
     * This handler pauses the admin scheduler on one host despite its name, and is mapped to POST,
     * unlike the PUT used by the other pause and resume routes, so clients must send POST here.
     */
    @RequestMapping(value = "/scheduler/admin/pause", method = RequestMethod.POST)
    public @ResponseBody
    Response triggerAdminJob(@RequestParam String hostName) {
        serviceProxy.standByAdminSchedulerJobs(hostName);
        return buildOkResponse();
    }

    @RequestMapping(value = "/scheduler/admin/invoke", method = RequestMethod.POST)
    @ResponseBody
    public Response invokeAdminScheduler(@RequestBody JobInvokeParameter param) {
        serviceProxy.invokeAdminScheduler(param.getHostName(), param.getJobGroup(), param.getJobName());
        return buildOkResponse();
    }

    @RequestMapping(value = "/scheduler/admin/resume", method = RequestMethod.PUT)
    @ResponseBody
    public Response resumeAdminScheduler(@RequestParam String hostName) {
        serviceProxy.resumeAdminScheduler(hostName);
        return buildOkResponse();
    }

    @RequestMapping(value = "/scheduler/admin/serial/pause", method = RequestMethod.PUT)
    @ResponseBody
    public Response pauseAdminSerialScheduler() {
        serviceProxy.standbyAdminSerialScheduler();
        return buildOkResponse();
    }

    @RequestMapping(value = "/scheduler/admin/serial/resume", method = RequestMethod.PUT)
    @ResponseBody
    public Response resumeAdminSerialScheduler() {
        serviceProxy.resumeAdminSerialScheduler();
        return buildOkResponse();
    }

    @RequestMapping(value = "/scheduler/admin/serial/jobs", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<Collection<JobModel>> getAdminSerialJobs() {
        return buildResponse(serviceProxy.getAdminSerialSchedulerJobs());
    }

    @RequestMapping(value = "/scheduler/admin/serial/invoke", method = RequestMethod.POST)
    public @ResponseBody
    Response triggerAdminSerialJob(@RequestBody JobInvokeParameter param) {
        serviceProxy.triggerAdminSerialSchedulerJobs(param.getHostName(), param.getJobGroup(), param.getJobName());
        return buildOkResponse();
    }

}
