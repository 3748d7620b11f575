package com.ut.eld.view.settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ut.eld.AbsBindingActivity
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.model.ServerTime
import databinding.ActivityListBinding
import databinding.ServerItemBinding
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.shared.Logger
import com.ut.eld.shared.UrlHelper
import com.ut.eld.shared.Validator
import com.ut.eld.shared.view.EldViewHolder
import com.ut.eld.view.chat.core.network.RetrofitModule
import com.ut.eld.view.splash.view.SplashActivity
import com.ut.eld.threading.AppExecutors
import org.joda.time.DateTime
import retrofit2.Response

/**
 * Lists backend base URLs and lets the user add one. Picking or saving a URL checks its time
 * endpoint on a background thread. If that succeeds, local data is cleared, the new URL is stored
 * and the app returns to the splash screen.
 */
class SwitchServerActivity : AbsBindingActivity<ActivityListBinding>(ActivityListBinding::inflate) {
    companion object {
        /**
         * Intent extra key. Its value is the simple class name of the context that opened this
         * screen.
         */
        private const val ARG_LAUNCHED_FROM = "ARG_LAUNCHED_FROM"
        fun start(activity: Context) {
            Intent(activity, SwitchServerActivity::class.java).apply {
                // The caller's simple class name is what the success branch compares against
                // SplashActivity.
                putExtra(ARG_LAUNCHED_FROM, activity.javaClass.simpleName)
                activity.startActivity(this)
            }
        }

        private const val HTTP = "http://"
    }

    /**
     * Scheme put in front of the domain typed in the add dialog. Tapping the protocol field
     * switches it between this value and HTTP. It is a field, so the last choice carries over to
     * later dialogs.
     */
    private var protocol = "https://"

    @SuppressLint("NotifyDataSetChanged")
    override fun onInit() {
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@SwitchServerActivity)
            adapter = this@SwitchServerActivity.adapter
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.toolbar.inflateMenu(R.menu.menu_server)
        binding.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_add_server -> {
                    showAddServerDialog()
                    true
                }
                else -> false
            }
        }
        // The current base URL is added first so it sits at the top. The adapter's add skips equal
        // entries, so the repeated bravo URL, and any listed URL that matches the current one,
        // appear only once.
        adapter.add(Server(getCurrentUrl()))
        adapter.add(Server("https://staging.alpha.example"))
        adapter.add(Server("https://portal.bravo.example"))
        adapter.add(Server("https://portal.bravo.example"))
        adapter.add(Server("https://portal.charlie.example"))
        adapter.add(Server("https://portal.delta.example"))
        adapter.add(Server("https://portal.echo.example"))
        adapter.add(Server("https://portal.foxtrot.example"))
        adapter.add(Server("https://portal.golf.example"))
        adapter.add(Server("https://portal.hotel.example"))
        adapter.add(Server("https://portal.india.example"))
        adapter.add(Server("https://portal.juliet.example"))
        adapter.add(Server("https://portal.kilo.example"))
        adapter.add(Server("https://node1.lima.example"))
        adapter.add(Server("https://node2.lima.example"))
        adapter.add(Server("https://node3.lima.example"))
        adapter.add(Server("https://node4.lima.example"))
        adapter.add(Server("https://node5.lima.example"))
        adapter.add(Server("https://node6.lima.example"))
        adapter.add(Server("https://node7.lima.example"))
        adapter.add(Server("https://node8.lima.example"))
        adapter.add(Server("https://node9.lima.example"))
        adapter.add(Server("https://node12.lima.example"))
        // A single full refresh after the bulk adds. This call is what the NotifyDataSetChanged
        // suppression covers.
        adapter.notifyDataSetChanged()
    }

    /**
     * Builds a dialog with no title and a transparent window background, so the inflated layout
     * draws the whole visible frame.
     */
    private fun provideDialog(context: Context, view: View) = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    @SuppressLint("InflateParams")
    private fun showAddServerDialog() {
        // Inflating with a null parent is what the InflateParams suppression covers. The view
        // becomes the dialog's content.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_add_server, null)
        val dialog = provideDialog(this, view)
        val http: EditText = view.findViewById(R.id.http)
        val domain: EditText = view.findViewById(R.id.domain)
        val pb: ProgressBar = view.findViewById(R.id.pb)
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.save).setOnClickListener {
            dialog.setCancelable(false)
            // Passing a null protocol makes validateUrlAndApply build the URL from the protocol
            // field plus the typed domain.
            validateUrlAndApply(dialog, domain, null, pb)
        }

        http.setOnClickListener {
            // If the field shows https it switches to HTTP; any other text switches it to https.
            // The result is stored in protocol, so the next validation uses it.
            protocol = if (http.text.toString() == "https://") HTTP else "https://"
            http.setText(protocol)
        }
        // A keyboard editor action starts the same validation as Save. Returning false leaves the
        // default editor handling in place.
        domain.setOnEditorActionListener { textView, _, _ ->
            dialog.setCancelable(false)
            validateUrlAndApply(dialog, domain, null, pb)
            return@setOnEditorActionListener false
        }
        dialog.show()
    }

    /**
     * Called in two ways. From the add dialog, editText is set and protocol is null. From a list
     * tap, editText and pb are null and protocol holds the full URL.
     */
    private fun validateUrlAndApply(
        dialog: Dialog?,
        editText: EditText?,
        protocol: String?,
        pb: ProgressBar?
    ) {
        // When editText is null, toString on the null text gives "null", so list taps pass this
        // check. Only an empty typed domain returns early.
        val length: Int = editText?.text.toString().length
        if (length == 0) {
            return
        }
        val url = if (protocol.isNullOrEmpty()){
            "${this.protocol}${editText?.text}"
        } else{
            protocol
        }
        // Default message. It is replaced by the exception text if the request throws. A non-200
        // code or a missing time keeps this default.
        var error: String? = getString(R.string.url_invalid)
        pb?.visibility = View.VISIBLE
        dialog?.setCancelable(false)
        AppExecutors.background().execute {
            // The server is accepted only if its time endpoint answers with a UTC time
            var response: Response<*>? = null
            val responseCode: Int = try {
                // A blocking execute is used because this runs on the background executor.
                // "/api/info/time" is appended to the base URL.
                response = RetrofitManager.getApi().getServerTime("$url/api/info/time").execute()
                Logger.d("SwitchServer", "server response code ${response?.code()}")
                response?.code()!!
            } catch (e: Exception) {
                error = Validator.getValidString(e.localizedMessage)
                Logger.e("SwitchServer", "error ", e)
                -1
            }

            // Only a 200 whose body is a ServerTime with a non-null utcTime counts as success.
            // Example: a 404 sets responseCode to 404, so time is null and apiOk is false.
            val time: DateTime? = if (responseCode == 200) (response?.body() as ServerTime?)?.utcTime else null
            val apiOk = time != null
            if (apiOk) {
                (application as App).apply {
                    invalidate()
                    database.clear()
                    apiUrlUseCase.url = url
                    RetrofitModule.invalidateChat()
                }
            }
            AppExecutors.mainThread().execute {
                if (apiOk) {
                    // Skips dismissing once the activity is finishing or destroyed.
                    if (!isDestroyed && !isFinishing) {
                        dialog?.dismiss()
                    }
                    // When opened from SplashActivity, finishing returns there. From anywhere else,
                    // SplashActivity is started fresh and finishAffinity drops the old task stack.
                    if (intent.getStringExtra(ARG_LAUNCHED_FROM) == SplashActivity::class.java.simpleName){
                        finish()
                    } else{
                        SplashActivity.start(this)
                        App.getInstance().invalidate()
                        finishAffinity()
                    }
                } else {
                    // Failure path: hide the progress bar, allow cancelling again and put the
                    // error on the text field. For list taps the field is null, so this does
                    // nothing.
                    pb?.visibility = View.GONE
                    dialog?.setCancelable(true)
                    editText?.error = error
                    // List taps pass a ProgressDialog, which has no text field, so it is closed
                    // and the error shown as a toast. The plain add dialog stays open so the user
                    // can correct the domain.
                    if (dialog is ProgressDialog) {
                        dialog.dismiss()
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun getCurrentUrl(): String {
        return UrlHelper.getTrackerUrl().replace("/api/", "")
    }

    private val adapter = ServersAdapter()

    private inner class ServersAdapter : AbsAdapterKt<Server, ServersAdapter.ServerHolder>() {

        // Duplicate check. It relies on Server equality, which compares url strings.
        override fun add(item: Server) {
            if (!contains(item)) {
                super.add(item)
            }
        }

        override fun onBindViewHolder(holder: ServerHolder, position: Int) {
            holder.bind(get(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerHolder {
            return ServerHolder(ServerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        inner class ServerHolder(private val binding: ServerItemBinding) : EldViewHolder(binding.root) {
            /**
             * Read once when the holder is created. Rows bound later compare against this value.
             */
            private var currentBaseUrl = getCurrentUrl()
            fun bind(server: Server) = with(getServerTextView()) {
                text = server.url
                // The row whose url equals the current base URL is drawn in the primary color.
                setTextColor(getColor(if (currentBaseUrl == server.url) R.color.colorPrimary else R.color.colorTextDayNight))
            }

            init {
                binding.root.setOnClickListener {
                    val server = get(adapterPosition)
                    val currentUrl = getCurrentUrl()
                    // Tapping the current server does nothing. Any other row opens a modal
                    // progress dialog and validates that URL, with no text field or progress bar.
                    if (server.url != currentUrl) {
                        val progressDiaog = ProgressDialog.show(this@SwitchServerActivity, getString(R.string.switch_server), getString(R.string.validating_server_url))
                        validateUrlAndApply(progressDiaog, null,  server.url, null)
                    }
                }
            }

            private fun getServerTextView(): AppCompatTextView {
                return binding.tvServer
            }
        }
    }

    /**
     * Data class, so equality and hashing use url alone. The adapter's duplicate filter depends on
     * this.
     */
    data class Server(val url: String)
}
