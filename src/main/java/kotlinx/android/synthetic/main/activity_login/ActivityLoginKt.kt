/*
 * Extension properties that find the views of the activity_login layout on an Activity by id. Each
 * getter calls findViewById on every read, so nothing is cached. A read before setContentView, or
 * on an activity with another layout, finds no view, and the declared non-null types then throw at
 * the call site.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ut.eld.R

// Views of layout activity_login.

val Activity.appBarLayout: AppBarLayout get() = findViewById(R.id.appBarLayout)
val Activity.ivLogo: ImageView get() = findViewById(R.id.ivLogo)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.inputArea: View get() = findViewById(R.id.inputArea)
/**
 * The til properties are the TextInputLayout wrappers; the editable fields themselves are
 * autocompleteUsrName and tedtUsrPass.
 */
val Activity.tilUsrName: TextInputLayout get() = findViewById(R.id.tilUsrName)
val Activity.autocompleteUsrName: AutoCompleteTextView get() = findViewById(R.id.autocompleteUsrName)
val Activity.tilUsrPass: TextInputLayout get() = findViewById(R.id.tilUsrPass)
val Activity.tedtUsrPass: TextInputEditText get() = findViewById(R.id.tedtUsrPass)
val Activity.btnConfirm: Button get() = findViewById(R.id.btnConfirm)
val Activity.tvForgotPass: TextView get() = findViewById(R.id.tvForgotPass)
val Activity.tvSignUp: TextView get() = findViewById(R.id.tvSignUp)
/**
 * An Activity.pb is also declared in the activity_confirm_vehicle package, so a file that needs
 * both must import one under an alias.
 */
val Activity.pb: ProgressBar get() = findViewById(R.id.pb)
val Activity.concurrentLogonView: View get() = findViewById(R.id.concurrentLogonView)
val Activity.tvContinueAnyWay: TextView get() = findViewById(R.id.tvContinueAnyWay)
val Activity.btnReturnToLogIn: Button get() = findViewById(R.id.btnReturnToLogIn)
