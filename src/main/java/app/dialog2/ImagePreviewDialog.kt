/*
 * Shows a bitmap full-size in a titleless dialog over a half-dimmed screen, with a close button.
 * Glide loads the image and swaps in a fallback drawable when no bitmap is given.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Window
import com.bumptech.glide.Glide
import com.daltetec.sestyc.R
import app.binding.PhotoPreviewDialogBinding

class ImagePreviewDialog
    (context: Context, private val imageBitmap: Bitmap?) : Dialog(context) {
    
    private lateinit var binding: PhotoPreviewDialogBinding
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val wlp = window!!.attributes
        // 0.5 dims the screen behind the dialog halfway, between 0 (no dim) and 1 (fully dark).
        wlp.dimAmount = 0.5f
        window?.attributes = wlp
        
        binding = PhotoPreviewDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // A null bitmap shows the not_found drawable, while a real one shows loading_image until
        // Glide has placed the bitmap.
        if (imageBitmap == null) {
            Glide.with(context)
                .load(R.drawable.not_found)
                .into(binding.photoPreview)
        } else {
            Glide.with(context)
                .load(imageBitmap)
                .placeholder(R.drawable.loading_image)
                .into(binding.photoPreview)
        }
        
        binding.closePhotoPreviewButton.setOnClickListener { onCloseClicked() }
    }
    
    private fun onCloseClicked() {
        dismiss()
    }
}
