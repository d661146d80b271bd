// Stand-in for the analytics tracker's controller (not served): the handle the app gets for one
// tracker namespace.
package com.conviva.apptracker.controller;

public class TrackerController {
    private final String namespace;
    private final SubjectController subject = new SubjectController();

    public TrackerController(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    public SubjectController getSubject() {
        return subject;
    }
}
