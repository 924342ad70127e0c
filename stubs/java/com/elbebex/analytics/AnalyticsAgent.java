// Stands in for the maker's analytics client com.elbebex.analytics.AnalyticsAgent: keeps and logs what it is sent.
package com.elbebex.analytics;

import com.bluefay.b.i;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AnalyticsAgent {
    private static final AnalyticsAgent INSTANCE = new AnalyticsAgent();
    // Every event sent, as "name=value", in order.
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AnalyticsAgent getInstance() {
        return INSTANCE;
    }

    public void onEvent(String name, String value) {
        events.add(name + "=" + value);
        i.a("event %s=%s", name, value);
    }
}
