/*
 * Turns analytics event maps into an event ID plus JSON text for LogCatHelper.writeStatisticToFile
 * and L.v, and sends page start and end names to L.v, all through one instance held by the
 * Singleton enum. statisticToUMeng builds a string-valued copy of the map only to read its
 * "eventId"; the whole original map is what gets converted to JSON.
 */
package com.prirovia.market.statistic;

import android.content.Context;

import com.prirovia.market.application.LoanApplication;
import com.prirovia.market.utils.FJson;
import com.prirovia.market.utils.L;
import com.prirovia.market.utils.logCatHelper.LogCatHelper;

import java.util.HashMap;
import java.util.Map;

public class IStatistic {

    private Context context;

    private IStatistic() {
        context = LoanApplication.getInstance().getApplicationContext();
    }

    public static IStatistic getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    public void statisticToUMeng(HashMap<String, Object> map) {
        try {
            // A null or empty map is ignored.
            if (map == null || map.size() <= 0) {
                return;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Null values are dropped, and non-String values go through FJson.toJSONString, so
                // a numeric eventId becomes its JSON text.
                if (entry.getValue() != null) {
                    if (entry.getValue() instanceof String) {
                        hashMap.put(entry.getKey(), (String) entry.getValue());
                    } else {
                        String jsonStr = FJson.toJSONString(entry.getValue());
                        hashMap.put(entry.getKey(), jsonStr);
                    }
                }
            }
            String eventId = hashMap.get("eventId");
            String logStr = FJson.toJSONString(map);
            LogCatHelper.getInstance().writeStatisticToFile(eventId, logStr);
            L.v("IStatistic===> eventId: " + eventId + "   map: " + logStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pageStart(String pageName) {
        L.v("IStatistic===> pageStart: " + pageName);
    }

    public void pageEnd(String pageName) {
        L.v("IStatistic===> pageEnd: " + pageName);
    }

    public enum Singleton {
        INSTANCE;

        private IStatistic singleton;

        /**
         * Enum constants are created once during class initialization, so every getInstance call
         * returns this same object.
         */
        Singleton() {
            singleton = new IStatistic();
        }

        public IStatistic getInstance() {
            return singleton;
        }
    }
}
