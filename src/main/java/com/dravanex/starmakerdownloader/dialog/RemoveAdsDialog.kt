/*
 * Offers the user a choice to remove ads completely or only temporarily. The dialog cannot be
 * closed by the back key or an outside tap, so the only ways out are its three controls. Each
 * removal button dismisses the dialog and then calls the matching RemoveEvent method on the
 * caller's object, which decides what the removal actually does.
 */
package com.dravanex.starmakerdownloader.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.dravanex.starmakerdownloader.R

class RemoveAdsDialog(context: Context, val removeEvent: RemoveEvent) : Dialog(context) {
    /**
     * The caller implements this interface; the dialog only reports which option was picked.
     */
    interface RemoveEvent{
        fun removeCompletely()
        fun removeTemporary()
    }

    lateinit var closeImageView: ImageView
    lateinit var removeCompletelyButton: Button
    lateinit var removeTenButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off back-key and outside-touch dismissal, so the close icon is the only way out
        // without picking an option.
        setCancelable(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_remove_ads)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initViews()
    }

    fun initViews() {
        closeImageView = findViewById(R.id.close)
        removeCompletelyButton = findViewById(R.id.remove_completely)
        removeTenButton = findViewById(R.id.remove_10)

        closeImageView.setOnClickListener {
            dismiss()
        }

        // The dialog is dismissed before the callback runs, so it is already closing by the time
        // the caller reacts.
        removeCompletelyButton.setOnClickListener {
            dismiss()
            removeEvent.removeCompletely()
        }

        removeTenButton.setOnClickListener {
            dismiss()
            removeEvent.removeTemporary()
        }
    }
}
