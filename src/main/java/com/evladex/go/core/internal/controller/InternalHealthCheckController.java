/*
 * Runs the health check service and returns the daemon statuses, allowing only one check at a time
 * per controller instance. A concurrent request is logged and rejected with a duplicate-request
 * error instead of starting a second check.
 */
package com.evladex.go.core.internal.controller;

import com.evladex.go.common.exception.DuplicateRequestException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.health.domain.model.DaemonStatus;
import com.evladex.go.health.service.HealthCheckService;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalHealthCheckController extends ApiController {
    private static final Logger log = LoggerFactory.getLogger(InternalHealthCheckController.class);
    private AtomicBoolean isHealthCheckRunning = new AtomicBoolean(false);

    @Autowired
    private HealthCheckService healthCheckService;

    @ResponseBody
    @RequestMapping(value = "/healthcheck")
    public ResponseWrapper<List<DaemonStatus>> healthCheck() {
        // compareAndSet claims the flag atomically, so of two simultaneous requests exactly one
        // sees false and proceeds. The finally block clears the flag even when healthCheck throws,
        // so a failed check cannot leave the endpoint locked.
        if (isHealthCheckRunning.compareAndSet(false, true)) {
            try {
                return buildResponse(healthCheckService.healthCheck());
            } finally {
                isHealthCheckRunning.set(false);
            }
        } else {
            log.warn("Health Check is Used.");
            throw new DuplicateRequestException("Health Check is Used.");
        }
    }

}
