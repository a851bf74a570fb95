/*
 * Builds and shows an AlertDialog from string resource ids, adding a positive, negative or neutral
 * button only for labels that are non-null, and sends every button click to one listener. The
 * listener tells the buttons apart by three booleans, exactly one of which is true. The shorter
 * overloads pass null for the missing labels and keep the dialog cancelable. They give Java
 * callers, which cannot use Kotlin default arguments, fixed shapes to call.
 */
@file:JvmName("AlertDialogUtils")

package com.belvovio.digitaldnang.extensions

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.belvovio.digitaldnang.view.TaskActivity

fun Activity.showAlertDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    @StringRes positiveButtonLabel: Int? = null,
    @StringRes negativeButtonLabel: Int? = null,
    @StringRes neutralButtonLabel: Int? = null,
    isCancelable: Boolean = true,
    listener: TaskActivity.AlertDialogButtonListener
): AlertDialog {
    val alertDialog = AlertDialog.Builder(this)
        .setTitle(title)
        .setCancelable(isCancelable)
        .setMessage(message)

    // apply works only as a null check here and its receiver is not used. AlertDialog dismisses
    // itself after any of these button clicks.
    positiveButtonLabel?.apply {
        alertDialog.setPositiveButton(positiveButtonLabel) { dialogInterface, _ ->
            listener.onButtonClick(dialogInterface, true, false, false)
        }
    }

    negativeButtonLabel?.apply {
        alertDialog.setNegativeButton(negativeButtonLabel) { dialogInterface, _ ->
            listener.onButtonClick(dialogInterface, false, true, false)
        }
    }

    neutralButtonLabel?.apply {
        alertDialog.setNeutralButton(neutralButtonLabel) { dialogInterface, _ ->
            listener.onButtonClick(dialogInterface, false, false, true)
        }
    }

    // show() creates the dialog, displays it and returns it. Cancelling with back or an outside
    // touch never reaches the listener, because no cancel listener is set.
    return alertDialog.show()
}

fun Activity.showAlertDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    listener: TaskActivity.AlertDialogButtonListener
): AlertDialog {
    // With all labels null, the dialog has no buttons and can be closed only by cancelling.
    return showAlertDialog(title, message, null, null, null, true, listener)
}

fun Activity.showAlertDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    @StringRes positiveButtonLabel: Int?,
    listener: TaskActivity.AlertDialogButtonListener
): AlertDialog {
    return showAlertDialog(title, message, positiveButtonLabel, null, null, true, listener)
}

fun Activity.showAlertDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    @StringRes positiveButtonLabel: Int?,
    @StringRes negativeButtonLabel: Int?,
    listener: TaskActivity.AlertDialogButtonListener
): AlertDialog {
    return showAlertDialog(
        title,
        message,
        positiveButtonLabel,
        negativeButtonLabel,
        null,
        true,
        listener
    )
}

fun Activity.showAlertDialog(
    @StringRes title: Int,
    @StringRes message: Int,
    @StringRes positiveButtonLabel: Int?,
    @StringRes negativeButtonLabel: Int?,
    @StringRes neutralButtonLabel: Int?,
    listener: TaskActivity.AlertDialogButtonListener
): AlertDialog {
    return showAlertDialog(
        title,
        message,
        positiveButtonLabel,
        negativeButtonLabel,
        neutralButtonLabel,
        true,
        listener
    )
}
