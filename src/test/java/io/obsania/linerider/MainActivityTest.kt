/*
 * Starts MainActivity and checks what it sets up. The intercepting WebViewClient serves index.html
 * from the assets and answers 404 elsewhere. The start itself raises the not-licensed dialog,
 * whose button opens the store page. The licensing-error and retry dialogs are reached by calling
 * the callbacks directly.
 */
package io.obsania.linerider

import android.content.Intent
import android.content.DialogInterface

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import com.google.android.vending.licensing.Policy

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startLoadsThePageFromTheAssetsAndAnswersOtherPathsWith404() {
        val webView = startMainActivity().webView()
        val url = shadowOf(webView).lastLoadedUrl
        val client = shadowOf(webView).webViewClient

        // The request is built from the URL the activity actually loaded, so the test follows
        // PAGE_URL.
        val page = client.shouldInterceptRequest(webView, request(url))!!
        assertEquals(200, page.statusCode)
        assertEquals("text/html", page.mimeType)
        // The path is relative to the working directory the tests run in.
        assertEquals(File("src/main/assets/index.html").readText(), page.data.reader().readText())

        val missing = client.shouldInterceptRequest(webView, request(url.replace("index.html", "other.html")))!!
        assertEquals(404, missing.statusCode)
        // A read of -1 means the 404 body is empty.
        assertEquals(-1, missing.data.read())
    }

    @Test
    fun startShowsNotLicensedWhoseButtonOpensTheStorePage() {
        val activity = startMainActivity()
        // The dialog already exists because the LicenseChecker shown calls dontAllow during
        // onCreate.
        val dialog = latestDialog()
        assertEquals("Not licensed", dialog.title())

        dialog.click(DialogInterface.BUTTON_POSITIVE)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store page is chosen by the app's package name, which forms the end of the URI.
        assertTrue(intent.dataString!!.endsWith("io.obsania.linerider"))
    }

    @Test
    fun licensingErrorContactSupportMailsTheVersionAndCode() {
        val activity = startMainActivity()
        activity.applicationError(42)
        val dialog = latestDialog()
        assertEquals("Licensing Error", dialog.title())

        dialog.click(DialogInterface.BUTTON_POSITIVE)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        // The mail subject carries the app version and its text carries the error code passed in,
        // 42.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("2.7.0"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("42"))
    }

    @Test
    fun retryShowsTheFailedToRegisterDialog() {
        val activity = startMainActivity()
        activity.dontAllow(Policy.RETRY)
        assertTrue(latestDialog().message().contains("failed to register"))
    }
}
