package com.google.firebase.l;

import java.util.List;

/**
 * The days on which heartbeats were recorded for one user agent.
 */
public class m {
    private final String agent;
    private final List<String> dates;

    m(String agent, List<String> dates) {
        this.agent = agent;
        this.dates = dates;
    }

    /** The user agent. */
    public String c() {
        return agent;
    }

    /** The days, as yyyy-MM-dd in UTC, oldest first. */
    public List<String> b() {
        return dates;
    }
}
