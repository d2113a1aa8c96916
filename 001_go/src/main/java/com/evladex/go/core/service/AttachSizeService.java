package com.evladex.go.core.service;

import org.springframework.stereotype.Service;

/**
 * The attachment storage used by each company, against its quota.
 */
@Service
public class AttachSizeService {
}
