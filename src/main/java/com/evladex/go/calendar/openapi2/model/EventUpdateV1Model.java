package com.evladex.go.calendar.openapi2.model;

import lombok.NoArgsConstructor;

/**
 * An event as changed: all its fields are written anew.
 */
@NoArgsConstructor
public class EventUpdateV1Model extends EventCreateV1Model {
}
