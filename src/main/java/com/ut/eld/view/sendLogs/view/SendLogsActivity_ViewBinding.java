/*
 * Wires SendLogsActivity to its views. The constructor looks up the email field and root view and
 * installs debounced click listeners that call backClick and sendClick, and unbind reverses all of
 * it. Construction must happen after the layout is set, because every lookup is required.
 */
package com.ut.eld.view.sendLogs.view;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;
import com.ut.eld.view.AbsActivity_ViewBinding;

public class SendLogsActivity_ViewBinding extends AbsActivity_ViewBinding {
  private SendLogsActivity target;

  private View toolbarView;

  private View sendView;

  @UiThread
  public SendLogsActivity_ViewBinding(SendLogsActivity target) {
    // With no source given, views are searched in the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendLogsActivity_ViewBinding(final SendLogsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout, and the description string
    // names the field or method in that error.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'emailEditText'", EditText.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    view = Utils.findRequiredView(source, R.id.toolbar, "method 'backClick'");
    toolbarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send, "method 'sendClick'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendClick();
      }
    });
  }

  @Override
  public void unbind() {
    SendLogsActivity target = this.target;
    // Unbinding twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.root = null;

    toolbarView.setOnClickListener(null);
    toolbarView = null;
    sendView.setOnClickListener(null);
    sendView = null;

    super.unbind();
  }
}
