/*
 * Lets ChatKit load avatars and message images through Glide into the view it hands over, ignoring
 * the payload.
 */
package taldarel.model

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.stfalcon.chatkit.commons.ImageLoader

class ChatImageLoader : ImageLoader {
    override fun loadImage(imageView: ImageView, url: String?, payload: Any?) {
        Glide.with(imageView).load(url).into(imageView)
    }
}
