package app.image

import com.bumptech.glide.Glide
import com.dalvador.app.CallShowApplication

/** Glide on the application's context, for lists that outlive no screen of their own. */
object ImageLoader {
    fun with() = Glide.with(CallShowApplication.getContext())
}
