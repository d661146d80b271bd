// Stand-in for the analytics tracker's subject (not served): the user id events would carry.
// Nothing is sent, so it is only kept.
package com.conviva.apptracker.controller;

public class SubjectController {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
