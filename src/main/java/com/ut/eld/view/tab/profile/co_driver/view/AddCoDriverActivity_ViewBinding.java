/*
 * Connects AddCoDriverActivity's annotated fields and handlers to views found under a source view.
 * It assigns toolbar, recyclerView and coDriverEditText, adds a TextWatcher that forwards each
 * text change to coDriverNameTyping, and puts a debounced click listener on imgBack that calls
 * backClick. The edit text, watcher and back view are kept in fields so that unbind can detach the
 * listeners and null the activity's fields. unbind works once and throws on a second call.
 */
package com.ut.eld.view.tab.profile.co_driver.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;
import com.ut.eld.view.AbsActivity_ViewBinding;

public class AddCoDriverActivity_ViewBinding extends AbsActivity_ViewBinding {
  private AddCoDriverActivity target;

  private View view7f09014c;

  private TextWatcher view7f09014cTextWatcher;

  private View view7f0901ac;

  @UiThread
  public AddCoDriverActivity_ViewBinding(AddCoDriverActivity target) {
    // With no source given, lookups search the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddCoDriverActivity_ViewBinding(final AddCoDriverActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_co_drivers, "field 'recyclerView'", RecyclerView.class);
    // A single lookup serves both the field and the text handler; the message names both so a
    // missing view is reported clearly.
    view = Utils.findRequiredView(source, R.id.edt_co_driver, "field 'coDriverEditText' and method 'coDriverNameTyping'");
    target.coDriverEditText = Utils.castView(view, R.id.edt_co_driver, "field 'coDriverEditText'", EditText.class);
    view7f09014c = view;
    // Only onTextChanged forwards, passing the full current text, so every keystroke refilters.
    view7f09014cTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.coDriverNameTyping(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f09014cTextWatcher);
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'backClick'");
    view7f0901ac = view;
    // The debouncing listener keeps rapid repeat taps from calling backClick several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddCoDriverActivity target = this.target;
    // A cleared target means unbind already ran; a second call fails fast instead of touching
    // nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.coDriverEditText = null;

    ((TextView) view7f09014c).removeTextChangedListener(view7f09014cTextWatcher);
    view7f09014cTextWatcher = null;
    view7f09014c = null;

    view7f0901ac.setOnClickListener(null);
    view7f0901ac = null;

    // The base class bindings are cleared last, after this class's own.
    super.unbind();
  }
}
