package device

import android.widget.ImageView
import com.ut.eld.R
import malfunction.MdIndicators

/**
 * Shows the ELD's malfunction / data diagnostic indicator on [view]: red while a malfunction is
 * active, amber while only a data diagnostic is, grey otherwise.
 */
class MdIndicatorsViewHelper(private val view: ImageView) {

    fun showIndicators(indicators: MdIndicators) {
        val (image, description) = when {
            indicators.malfunction -> R.drawable.ic_md_malfunction to R.string.md_malfunction
            indicators.diagnostic -> R.drawable.ic_md_diagnostic to R.string.md_diagnostic
            else -> R.drawable.ic_md_none to R.string.md_none
        }
        view.setImageResource(image)
        view.contentDescription = view.context.getString(description)
    }
}
