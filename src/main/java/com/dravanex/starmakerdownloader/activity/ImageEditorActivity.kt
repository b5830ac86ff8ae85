/*
 * Shows one image from a History record passed as the "history" intent extra. The record's title
 * goes in the toolbar and Glide loads its path into the ImageView. Without the extra, the activity
 * shows an error toast and closes. The toolbar's up arrow also closes it.
 */
package com.dravanex.starmakerdownloader.activity

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.dravanex.starmakerdownloader.R
import com.dravanex.starmakerdownloader.entity.History

class ImageEditorActivity : AppCompatActivity() {

    companion object {
        const val TAG = "ImageEditorActivity"
    }

    lateinit var photo: ImageView
    lateinit var toolbar: Toolbar
    lateinit var history: History

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_editor)

        photo = findViewById(R.id.photo)
        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Without the extra, history stays uninitialised, so the activity finishes at once before
        // anything reads it.
        if (intent.getSerializableExtra("history") != null) {
            history = intent.getSerializableExtra("history") as History
            supportActionBar!!.title = history.title
            Glide.with(this).load(history.path).into(photo)
        } else {
            Toast.makeText(this, R.string.error_open_image, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up only finishes, which returns to whatever activity lies below rather than a fixed
        // parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
