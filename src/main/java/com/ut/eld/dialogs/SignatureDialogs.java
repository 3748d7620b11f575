/*
 * Shows a drawing pad inside an alert dialog and returns the drawing as base64 text. show creates
 * the fragment, sets its listener and shows it, and onCreateDialog wraps a SignaturePad. When OK
 * is pressed, the code asks the pad whether anything was drawn. If so, the pad is rendered to a
 * bitmap and the encoded string goes to the listener. The listener exists only as a field of the
 * fragment, so it has to be assigned before the fragment is shown.
 */
package com.ut.eld.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ut.eld.R;

import java.io.ByteArrayOutputStream;

/**
 * The signature pad of the DVIR screen: the driver or the mechanic signs with a finger, and the
 * signature is handed back as a base64 PNG, the form the DVIR keeps and sends.
 */
public final class SignatureDialogs {

    /**
     * This is the tag under which the fragment is added to the FragmentManager.
     */
    private static final String TAG = "SignatureDialog";

    public interface OnSignedListener {
        void onSigned(@NonNull String signature);
    }

    private SignatureDialogs() {
    }

    public static void show(@NonNull FragmentManager fragmentManager, @NonNull OnSignedListener listener) {
        final SignatureDialogFragment dialog = new SignatureDialogFragment();
        // The listener is assigned before show, because onCreate runs afterwards and dismisses a
        // fragment that has no listener.
        dialog.listener = listener;
        dialog.show(fragmentManager, TAG);
    }

    /**
     * OK hands a drawn signature to the listener; a blank pad hands nothing.
     */
    public static class SignatureDialogFragment extends DialogFragment {

        @Nullable
        OnSignedListener listener;

        /**
         * Restored with a recreated screen, the dialog has lost its listener: it closes rather than
         * take a signature that no one receives.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final SignaturePad pad = new SignaturePad(requireContext());
            // The pad's height is fixed at 200dp, so on a screen of density 2.0 it is 200 * 2.0 =
            // 400 px; its width fills the dialog.
            pad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (200 * getResources().getDisplayMetrics().density)));
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.signature_title)
                    .setView(pad)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // Only a move sets signed. A tap alone, which is a down with no move,
                        // counts as blank, and OK then passes nothing.
                        if (listener != null && pad.isSigned()) {
                            listener.onSigned(pad.toBase64Png());
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }

    /**
     * Draws the strokes of a finger in black on white.
     */
    static class SignaturePad extends View {

        /**
         * path collects every stroke. Each ACTION_DOWN starts a new subpath within it, so earlier
         * strokes stay drawn.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean signed;

        SignaturePad(@NonNull Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is 3dp wide; at density 2.0 that is 6 px.
            paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.WHITE);
        }

        boolean isSigned() {
            return signed;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    // Returning true on ACTION_DOWN claims the gesture, so the view goes on to
                    // receive the MOVE events that follow.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    signed = true;
                    invalidate();
                    return true;
                // Every other action, ACTION_UP included, goes to View's default handling, and the
                // path is left as it is.
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // View.draw paints the white background before calling onDraw, so the path lands on
            // white.
            canvas.drawPath(path, paint);
        }

        @NonNull
        String toBase64Png() {
            // Math.max covers a pad not yet laid out, because createBitmap rejects a width or
            // height of 0; such a pad gives a 1x1 image.
            final Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            // draw renders both the background and the path into the bitmap, so the PNG is black
            // on white rather than transparent.
            draw(new Canvas(bitmap));
            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // NO_WRAP leaves out line breaks, so the result is a single line of text.
            return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        }
    }
}
