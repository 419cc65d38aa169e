/*
 * Glide loads an address into this view at one size for both sides, using the placeholder, error
 * image and bitmap transformation held in these fields; the setters must run before loadImage,
 * since each load reads the fields at that moment.
 */
package com.midabex.detail

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation

/** An image view that loads a picture from its address at a given size, shaped as set. */
class PetImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var transformation: Transformation<Bitmap>? = null
    private var defaultRes = 0
    private var errorRes = 0

    fun setTransformation(transformation: Transformation<Bitmap>) {
        this.transformation = transformation
    }

    fun setDefaultImageResource(res: Int) {
        defaultRes = res
    }

    fun setErrorImageResource(res: Int) {
        errorRes = res
    }

    fun loadImage(url: String?, size: Int) {
        // Without a transformation the request goes out unchanged.
        val request = Glide.with(this).load(url).override(size).placeholder(defaultRes).error(errorRes)
        (transformation?.let { request.transform(it) } ?: request).into(this)
    }
}
