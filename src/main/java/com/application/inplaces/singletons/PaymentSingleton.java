package com.application.inplaces.singletons;

import android.content.Context;
import android.content.SharedPreferences;

import com.application.inplaces.services.Constants;

/**
 * Whether a city is paid: the flag that CitySelect writes for a purchase record, in the preference
 * file and under the key Constants.PAYMENT plus the city id.
 */
public class PaymentSingleton {
    private final SharedPreferences preferences;
    private final String key;

    public PaymentSingleton(Context context, String cityId) {
        key = Constants.INSTANCE.getPAYMENT() + cityId;
        preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public boolean isPaid() {
        return preferences.getBoolean(key, false);
    }
}
