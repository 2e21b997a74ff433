// Stands in for the colour-picker dialog of the picker library that the app carries under the shrunk package
// com.alvivex (its id and string tables are com/alvivex/IdResources and StringResources in src/main/java). The library
// cannot be identified under that name, so this is a small working picker: a palette, an alpha bar, a hex field,
// a preview swatch and the A/R/G/B values; OK hands the colour to the host's a_3 callback.
package com.alvivex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;

public class a_2 extends DialogFragment {
    private static final String ARG_COLOR = "color";
    private static final String ARG_EXTRA = "extra";

    /** Host callback: the picked colour, its alpha (0-255) and the extra value the picker was opened with. */
    public interface a_3 {
        void a(int color, int alpha, int extra);

        void onCancel();
    }

    private int color;
    private SeekBar alphaBar;
    private View indicator;
    private EditText codeEdit;
    private TextView paramsText;
    private boolean updating;

    /** A picker that reports to the given fragment, passing extra back with the colour. */
    public static a_2 a(a_3 listener, int color, int extra) {
        a_2 picker = o(color);
        picker.getArguments().putInt(ARG_EXTRA, extra);
        if (listener instanceof Fragment) {
            picker.setTargetFragment((Fragment) listener, 0);
        }
        return picker;
    }

    /** A picker that reports to its activity. */
    public static a_2 o(int color) {
        a_2 picker = new a_2();
        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);
        picker.setArguments(args);
        return picker;
    }

    private a_3 listener() {
        if (getTargetFragment() instanceof a_3) {
            return (a_3) getTargetFragment();
        }
        if (getActivity() instanceof a_3) {
            return (a_3) getActivity();
        }
        throw new ClassCastException(getString(StringResources.callback_implement_msg_alvivex));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final a_3 listener = listener();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_color_picker, null);
        PaletteView palette = view.findViewById(IdResources.view_color_picker);
        alphaBar = view.findViewById(IdResources.seek_bar_alpha);
        indicator = view.findViewById(IdResources.view_color_indicater);
        codeEdit = view.findViewById(IdResources.edit_text_color_code);
        paramsText = view.findViewById(IdResources.text_color_code_params);

        color = (savedInstanceState != null ? savedInstanceState : getArguments()).getInt(ARG_COLOR);
        palette.callback = picked -> setColor(com.alvivex.a.a_2.a(picked, Color.alpha(color)));
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setColor(com.alvivex.a.a_2.a(color, progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six digits are an opaque RGB colour, eight are ARGB.
                if (!updating && (s.length() == 6 || s.length() == 8)) {
                    long value = Long.parseLong(s.toString(), 16);
                    setColor(s.length() == 6 ? (int) (value | 0xFF000000L) : (int) value);
                }
            }
        });
        setColor(color);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        listener.a(color, Color.alpha(color), getArguments().getInt(ARG_EXTRA)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener().onCancel();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_COLOR, color);
    }

    private void setColor(int argb) {
        color = argb;
        updating = true;
        indicator.setBackgroundColor(argb);
        alphaBar.setProgress(Color.alpha(argb));
        String code = String.format(getString(StringResources.color_fmt), argb);
        if (!code.equalsIgnoreCase(codeEdit.getText().toString())) {
            codeEdit.setText(code);
        }
        paramsText.setText(getString(StringResources.color_param_fmt,
                Color.alpha(argb), Color.red(argb), Color.green(argb), Color.blue(argb)));
        updating = false;
    }

    /**
     * Hues from left to right; from the top, white fades into the full colour, which darkens to black at the bottom.
     * A touch reports the opaque colour under the finger.
     */
    public static class PaletteView extends View {
        private static final int COLUMNS = 360;
        private static final int ROWS = 101;
        MessageCallback callback;
        private Bitmap palette;
        private final Rect bounds = new Rect();

        public PaletteView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private static int colorAt(float x, float y) {
            float[] hsv = {Math.max(0f, Math.min(359f, x * 360f)), 1f, 1f};
            float t = Math.max(0f, Math.min(1f, y));
            if (t < 0.5f) {
                hsv[1] = t * 2f;
            } else {
                hsv[2] = (1f - t) * 2f;
            }
            return Color.HSVToColor(hsv);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (palette == null) {
                int[] pixels = new int[COLUMNS * ROWS];
                for (int row = 0; row < ROWS; row++) {
                    for (int column = 0; column < COLUMNS; column++) {
                        pixels[row * COLUMNS + column] = colorAt(column / (float) COLUMNS, row / (float) (ROWS - 1));
                    }
                }
                palette = Bitmap.createBitmap(pixels, COLUMNS, ROWS, Bitmap.Config.ARGB_8888);
            }
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(palette, null, bounds, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (callback != null && getWidth() > 0 && getHeight() > 0) {
                callback.onMessage(colorAt(event.getX() / getWidth(), event.getY() / getHeight()));
            }
            return true;
        }
    }
}
