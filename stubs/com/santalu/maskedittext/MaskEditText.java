// Stand-in for santalu's MaskEditText: an EditText that lays the typed digits into its app:met_mask ('#' takes a digit, other characters are inserted).
package com.santalu.maskedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalbelio.harmonia.R;

public class MaskEditText extends AppCompatEditText {

    private final String mMask;

    public MaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskEditText);
        mMask = a.getString(R.styleable.MaskEditText_met_mask);
        a.recycle();
        if (mMask != null) {
            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String masked = applyMask(s);
                    // The replace calls this watcher again, which then finds nothing to change.
                    // The layout's inputType filter (digits only) would drop the mask characters.
                    if (!masked.contentEquals(s)) {
                        InputFilter[] filters = s.getFilters();
                        s.setFilters(new InputFilter[0]);
                        s.replace(0, s.length(), masked);
                        s.setFilters(filters);
                        Selection.setSelection(s, s.length());
                    }
                }
            });
        }
    }

    /** Mask characters after the last typed digit are left out, so a delete always removes a digit. */
    private String applyMask(CharSequence text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) digits.append(text.charAt(i));
        }
        StringBuilder masked = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mMask.length() && d < digits.length(); i++) {
            masked.append(mMask.charAt(i) == '#' ? digits.charAt(d++) : mMask.charAt(i));
        }
        return masked.toString();
    }
}
