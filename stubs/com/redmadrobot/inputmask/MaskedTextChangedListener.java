// Stand-in for the input-mask library's MaskedTextChangedListener (com.redmadrobot.inputmask, not served by
// any registry): not the library itself, but a small working mask written from its one caller
// (ui/InputTextView), with only the members it calls. A format holds digit slots ('0' inside [...]) and
// literal characters, e.g. "[000] [0000] [0000]": typed digits fill the slots, the literals are inserted.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Formats the field's text with the mask after each edit and reports the digits it holds. It does not
 * register itself: the caller adds it to the field as its TextWatcher and focus listener.
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }

    private final String format;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private boolean deleting;
    private boolean applying;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field,
                                     TextWatcher listener, ValueListener valueListener) {
        this.format = format.replace("[", "").replace("]", "");
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!applying) {
            deleting = count > after;
        }
        if (listener != null) {
            listener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            listener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (applying) {
            return;
        }
        apply(s, autocomplete && !deleting);
        if (listener != null) {
            listener.afterTextChanged(s);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (autocomplete && hasFocus) {
            apply(field.getText(), true);
        }
    }

    /** Rewrites the text with the mask, keeps the caret after the same digit, reports the value. */
    private void apply(Editable s, boolean completeLiterals) {
        String text = s.toString();
        int caret = field.getSelectionEnd() < 0 ? text.length() : Math.min(field.getSelectionEnd(), text.length());
        StringBuilder digits = new StringBuilder();
        int digitsBeforeCaret = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
                if (i < caret) {
                    digitsBeforeCaret++;
                }
            }
        }
        StringBuilder out = new StringBuilder();
        int used = 0;
        int slots = 0;
        int newCaret = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '0') {
                slots++;
                if (used == digits.length()) {
                    continue;
                }
                out.append(digits.charAt(used++));
                if (used <= digitsBeforeCaret) {
                    newCaret = out.length();
                }
            } else if (used < digits.length() || (completeLiterals && used == slots)) {
                out.append(c);
                if (used < digitsBeforeCaret || (completeLiterals && used == digitsBeforeCaret)) {
                    newCaret = out.length();
                }
            }
        }
        String formatted = out.toString();
        if (!formatted.equals(text)) {
            applying = true;
            s.replace(0, s.length(), formatted);
            applying = false;
            field.setSelection(Math.min(newCaret, s.length()));
        }
        if (valueListener != null) {
            valueListener.onTextChanged(used == slots, digits.substring(0, used));
        }
    }
}
