/*
 * Shows the driver's signature bitmap. A null bitmap leaves the image unchanged; otherwise the
 * image is cleared and then set to the new bitmap. The view is found by id rather than through the
 * binding.
 */
package com.ut.eld.view.inspection.pdfinspection.offline.viewholder

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.R
import databinding.SignatureBinding

class OfflineReportSignatureViewHolder(binding: SignatureBinding) : RecyclerView.ViewHolder(binding.root) {

    private val imageView: ImageView = itemView.findViewById(R.id.iv_sign)

    fun bind(sign: Bitmap?) {
        sign?.let { bitmap ->
            imageView.setImageBitmap(null)
            imageView.setImageBitmap(bitmap)
        }
    }
}
