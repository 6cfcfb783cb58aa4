/*
 * Keeps a Button enabled only while every bound EditText holds text. A ButtonBinder holds one
 * button and an array of inputs, and bind attaches a watcher to each input. On any text change,
 * the watcher rechecks all the inputs, sets the button's enabled state and passes the same boolean
 * to the static listener if one is set. The button is not touched until the first edit, so it
 * starts in whatever state the layout gave it.
 */
package com.eldevex.jdsdk.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.eldevex.jdsdk.listener.InputStateListener;

/**
 * 输入框状态帮助类
 *
 */

public class InputStateHelper {

    public static void setListener(InputStateListener listener) {
        // One static listener is shared by every ButtonBinder. Without one, only the button changes.
        InputStateHelper.listener = listener;
    }
    static InputStateListener listener;
    /*
     * 解析：这里创建了类ButtonBinder，这个类的对象绑定button，并将多个EditText加到inputs里。
     * 被绑定的EditText有变化都会通知button来检查是否有未输入文字的EditText,有的话按钮不可用
     * 使用方式
     * new InputStateHelper.ButtonBinder(button)  //将button传入
            .bind(account, password);              //变长参数，传入有变化时需要检查的EditText
     */
    public static class ButtonBinder {

        private Button button;
        private EditText[] inputs;

        public ButtonBinder(Button button) {
            this.button = button;
        }

        /**
         * Replaces the checked array and adds one new watcher per input. Watchers from an earlier
         * bind stay attached but read this field, so they check the newest array. Called with no
         * arguments, it watches nothing.
         */
        public ButtonBinder bind(EditText... inputs) {
            this.inputs = inputs;
            attachWatchers();
            return this;
        }

        private void attachWatchers() {
            for (EditText et : inputs) {
                et.addTextChangedListener(new ChangeWatcher());
            }
        }

        /**
         * Only zero-length text fails, so whitespace counts as filled: " " passes and "" fails. An
         * empty inputs array passes.
         */
        private boolean allFilled() {
            for (EditText et : inputs) {
                if (TextUtils.isEmpty(et.getText())) {
                    return false;
                }
            }
            return true;
        }

        private class ChangeWatcher implements TextWatcher {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (allFilled()) {
                    if (listener != null) {
                        listener.onStateChanged(true);
                    }
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                    if (listener != null) {
                        listener.onStateChanged(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
    }
}
