/*
 * Connects ForgotPasswordActivity's toolbar, input field and the back and send click handlers, on
 * top of the base bindings that AbsActivity_ViewBinding sets up first. unbind reverses this: it
 * clears this class's fields and listeners, then calls the base unbind.
 */
package com.ut.eld.view.forgotPassword.view;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;
import com.ut.eld.view.AbsActivity_ViewBinding;

public class ForgotPasswordActivity_ViewBinding extends AbsActivity_ViewBinding {
   private ForgotPasswordActivity target;
   private View viewImgBack;
   private View viewSend;

   @UiThread
   public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
      // The window's decor view is used as the root, so the lookups search the whole activity
      // layout.
      this(target, target.getWindow().getDecorView());
   }

   @UiThread
   public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
      super(target, source);
      this.target = target;
      target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
      target.edtUserNameOrPass = Utils.findRequiredViewAsType(source, com.ut.eld.R.id.edt_user_name_pass, "field 'edtUserNameOrPass'", EditText.class);
      // Back and send are wired only to methods, not to fields on the activity. They are kept here
      // just so unbind can remove their listeners.
      View view = Utils.findRequiredView(source, com.ut.eld.R.id.imgBack, "method 'backClick'");
      this.viewImgBack = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.backClick();
         }
      });
      view = Utils.findRequiredView(source, com.ut.eld.R.id.send, "method 'sendClick'");
      this.viewSend = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.sendClick();
         }
      });
   }

   @Override
   public void unbind() {
      // A second unbind throws, because the first one sets target to null before clearing
      // anything.
      ForgotPasswordActivity target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.toolbar = null;
         target.edtUserNameOrPass = null;
         this.viewImgBack.setOnClickListener(null);
         this.viewImgBack = null;
         this.viewSend.setOnClickListener(null);
         this.viewSend = null;
         // The base bindings are released last, the reverse of the constructor, where super ran
         // first.
         super.unbind();
      }
   }
}
