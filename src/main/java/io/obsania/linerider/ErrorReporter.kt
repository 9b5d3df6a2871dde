/*
 * Shows blocking alert dialogs for licensing problems over the main activity, each with a Dismiss
 * button and a way forward. That way forward is either a support email, prefilled with the app
 * version and a prompt for details, or the licensing link handled by the activity's mChecker.
 * sendEmail is shared by every support button.
 */
package io.obsania.linerider

import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

class ErrorReporter(val context: MainActivity) {
    private fun sendEmail(subject: String, body: String) {
        // The version name comes from the package manager, so the email subject identifies the
        // installed build.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; recipient,
        // subject and body travel as extras.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            putExtra(Intent.EXTRA_SUBJECT, "Line Rider ${packageInfo.versionName}: $subject")
            putExtra(Intent.EXTRA_TEXT, body)
        }

        context.startActivity(Intent.createChooser(intent, "Send email..."))
    }

    fun licensingError(errorCode: Int) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user must pick a button; Dismiss only closes it.
        AlertDialog.Builder(context)
            .setTitle("Licensing Error")
            .setMessage("Error code $errorCode")
            .setCancelable(false)
            .setNegativeButton("Dismiss", null)
            .setPositiveButton("Contact support") { _, _ ->
                sendEmail(
                    "Licensing Error", "I got error code $errorCode, " +
                            "here are more details about what happened:\n"
                )
            }
            .show()
    }

    fun notLicensed() {
        AlertDialog.Builder(context)
            .setTitle("Not licensed")
            .setMessage(
                "Looks like this app is not licensed!\n" +
                        "For the latest updates and features, get Line Rider on the Play Store."
            )
            .setCancelable(false)
            .setNegativeButton("Dismiss", null)
            .setPositiveButton("Get Line Rider") { _, _ ->
                context.mChecker.followLastLicensingUrl(context)
            }
            .show()
    }

    /**
     * Unlike notLicensed, this dialog has three buttons, adding a support email beside the
     * licensing link.
     */
    fun registrationFailed() {
        AlertDialog.Builder(context)
            .setTitle("Not licensed")
            .setMessage(
                "Looks like this app failed to register!\n" +
                        "For the latest updates and features, get Line Rider on the Play Store.\n" +
                        "If this is an error, please contact support."
            )
            .setCancelable(false)
            .setNegativeButton("Dismiss", null)
            .setNeutralButton("Get Line Rider") { _, _ ->
                context.mChecker.followLastLicensingUrl(context)
            }
            .setPositiveButton("Contact support") { _, _ ->
                sendEmail(
                    "Not licensed", "The app says it failed to register, " +
                            "here are more details about what happened:\n"
                )
            }
            .show()
    }
}
