package com.google.firebase.l;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stores, per user agent, the days on which a heartbeat was recorded, in SharedPreferences named
 * after the persistence key. One day is stored once per agent.
 */
public class l {
    private final SharedPreferences preferences;

    l(Context context, String persistenceKey) {
        preferences = context.getSharedPreferences("FirebaseHeartBeat" + persistenceKey, Context.MODE_PRIVATE);
    }

    /** Records the day of millis (UTC) for the agent. */
    synchronized void e(long millis, String agent) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Set<String> dates = new HashSet<>(preferences.getStringSet(agent, new HashSet<>()));
        dates.add(format.format(new Date(millis)));
        preferences.edit().putStringSet(agent, dates).commit();
    }

    /** Every stored record, agents in name order. */
    synchronized List<m> c() {
        List<m> records = new ArrayList<>();
        for (String agent : new TreeMap<>(preferences.getAll()).keySet()) {
            records.add(new m(agent, new ArrayList<>(new TreeSet<>(preferences.getStringSet(agent, new HashSet<>())))));
        }
        return records;
    }

    /** Removes every stored record. */
    synchronized void b() {
        preferences.edit().clear().commit();
    }
}
