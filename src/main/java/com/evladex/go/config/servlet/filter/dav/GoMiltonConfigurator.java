/*
 * Builds the Milton WebDAV HTTP manager with the Spring-injected ResourceFactory as the builder's
 * main resource factory, replacing the parent's build step.
 */
package com.evladex.go.config.servlet.filter.dav;

import io.milton.http.ResourceFactory;
import io.milton.servlet.DefaultMiltonConfigurator;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public class GoMiltonConfigurator extends DefaultMiltonConfigurator {

    @Autowired
    private ResourceFactory resourceFactory;

    protected void build() {
        log.info("build with GO's resourceFactory");

        // Set before buildHttpManager so the manager it returns is built with this factory.
        builder.setMainResourceFactory(resourceFactory);

        httpManager = builder.buildHttpManager();
    }
}
