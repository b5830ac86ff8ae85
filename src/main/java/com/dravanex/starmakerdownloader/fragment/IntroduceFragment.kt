/*
 * Shows one page of a guide: an image and a text, both picked by the same position from two
 * resource arrays. newInstance puts the position into the arguments, onCreate reads it back into
 * index, and initViews resolves both resource ids at that index before filling the views.
 */
package com.dravanex.starmakerdownloader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dravanex.starmakerdownloader.R

class IntroduceFragment : Fragment() {
    lateinit var guideImageView: ImageView
    lateinit var descriptionTextView: TextView
    /**
     * Resource ids set in initViews; getResourceId falls back to 0 when the array holds no
     * resource at index.
     */
    var description = 0
    var image = 0
    var index = 0


    companion object {
        /**
         * The position into both guide arrays.
         */
        const val INDEX = "index"
        const val DESCRIPTION = "description"

        @JvmStatic
        fun newInstance(index: Int, description: String) =
            IntroduceFragment().apply {
                arguments = Bundle().apply {
                    putInt(INDEX, index)
                    putString(DESCRIPTION, description)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments index stays 0, so the first entry of both arrays is shown.
        arguments?.let {
            index = it.getInt(INDEX)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var v = inflater.inflate(R.layout.fragment_introduce, container, false)
        initViews(v)
        return v
    }

    fun initViews(v: View) {
        guideImageView = v.findViewById(R.id.imageGuide)
        descriptionTextView = v.findViewById(R.id.descriptionGuide)
        var imageArr = resources.obtainTypedArray(R.array.guide_images)
        var descriptionArr = resources.obtainTypedArray(R.array.guide_description)
        image = imageArr.getResourceId(index, 0)
        description = descriptionArr.getResourceId(index, 0)
        // Both ids are read out as plain ints before the TypedArrays are recycled, so they stay
        // usable afterwards.
        imageArr.recycle()
        descriptionArr.recycle()
        // getString formats the chosen guide text with the app name as its argument; a description
        // id of 0 would make getString throw.
        descriptionTextView.setText(getString(description,getString(R.string.app_name)))
        // Glide loads the drawable by resource id and ties the request to this fragment's
        // lifecycle.
        Glide.with(this)
            .load(image)
            .into(guideImageView)
    }
}
