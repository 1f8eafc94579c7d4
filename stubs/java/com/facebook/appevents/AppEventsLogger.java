/* Stand-in for the Facebook SDK's AppEventsLogger: each event is logged with Log.i and kept in
   AppEventsLogger.events as "name {key=value, ...}" (keys sorted; a value to sum is the key "_valueToSum";
   logPurchase logs "fb_mobile_purchase" with the amount as _valueToSum and the currency as "fb_currency"). */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    /** Every event logged, in order, as "name {key=value, ...}". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        record(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), params);
    }

    private static void record(String eventName, Double valueToSum, Bundle parameters) {
        Map<String, Object> sorted = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) sorted.put(key, parameters.get(key));
        }
        if (valueToSum != null) sorted.put("_valueToSum", valueToSum);
        String entry = eventName + " " + sorted;
        Log.i("AppEventsLogger", "logEvent " + entry);
        events.add(entry);
    }
}
