package com.application.inplaces

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.application.inplaces.services.Constants
import com.application.inplaces.singletons.CityDetailSingleton
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Runs the main looper, as a phone would, until the condition holds (the stand-in API answers off it). */
fun idleUntil(seconds: Int = 20, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}


fun app(): android.app.Application = RuntimeEnvironment.getApplication()

/** A test's own paid flag for the city, where CitySelect writes it for a purchase record. */
fun setPaid(cityId: Int, paid: Boolean) {
    val key = Constants.PAYMENT + cityId
    app().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(key, paid).commit()
}

/** Loads the city through CityDetailDataLoader as a city row does, and returns the intent it opens. */
fun loadCity(cityId: Int): Intent {
    CityDetailSingleton.cityDetails = null
    val loader = Robolectric.buildActivity(CityDetailDataLoader::class.java,
        Intent(app(), CityDetailDataLoader::class.java).putExtra("cityId", cityId)).setup().get()
    idleUntil { loader.isFinishing }
    return shadowOf(loader).nextStartedActivity
}

/** Opens an activity; Android creates the manifest's providers first, Robolectric does not, so Picasso's is made here. */
fun <T : Activity> open(intent: Intent, type: Class<T>): T = start(intent, type).get()

fun <T : Activity> start(intent: Intent, type: Class<T>): ActivityController<T> {
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    return Robolectric.buildActivity(type, intent).setup()
}
