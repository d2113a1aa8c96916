/*
 * Reads and changes the root Logback logger's level at runtime. A change is answered with the
 * string "true" or "false", and a read is answered with the level name.
 */
package com.evladex.go.core.internal.controller;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.controller.api.ApiController;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InternalLogController extends ApiController {

    /**
     * Both GET and PUT are mapped, so a plain GET of /log/level/debug also changes the level.
     */
    @RequestMapping(value = "/log/level/{level}", method = {RequestMethod.PUT, RequestMethod.GET})
    @ResponseBody
    public String setLogLevel(@PathVariable("level") String level) {
        if (StringUtil.isEmpty(level)) {
            return Boolean.FALSE.toString();
        }
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // Passing null as the default makes toLevel return null for an unrecognised name, so
        // "verbose" yields "false" and leaves the level unchanged, while "debug" becomes DEBUG and
        // yields "true".
        Level newLevel = Level.toLevel(level, null);
        if (newLevel == null) {
            return Boolean.FALSE.toString();
        }
        root.setLevel(newLevel);
        return Boolean.TRUE.toString();
    }

    @RequestMapping(value = "/log/level", method = RequestMethod.GET)
    @ResponseBody
    public String getLogLevel() {
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        return root.getLevel().toString();
    }

}
