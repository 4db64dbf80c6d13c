/*
 * Shows the first three and last four characters of a phone number next to four verification-code
 * slots. Input arrives through one EditText with a hidden cursor that is emptied after every
 * character. afterTextChanged moves each typed character into codeBuffer, copies it into the next
 * slot and reports the new length. A delete key press goes to deleteLastDigit, which trims the
 * buffer and blanks the last slot. Both paths call lengthListener without a null check, so
 * setOnEditTextListener has to be called before any input arrives.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixravel.commons.PhoneValidator;

import org.ixnozo.blackboard.android.R;

/**
 * 验证码输入
 */
public class VerificationCodeView extends RelativeLayout {

    private View rootView;

    private EditText codeEditText;

    private TextView[] codeViews;
    private TextView[] mobilePrefixViews;
    private TextView[] mobileSuffixViews;

    private String codeText;
    private String mobileNumber;

    /**
     * Holds the typed code; the EditText is cleared after each character, so this buffer is the
     * only copy.
     */
    private StringBuffer codeBuffer = new StringBuffer();

    /**
     * Stored length after each change. deleteLastDigit also uses it as the delete position, and
     * resets it to 4 when it is called at 0.
     */
    private int codeLength = 4;
    private final int maxCodeLength = 4;

    private OnLengthChangeListener lengthListener;
    private InputCompleteListener inputCompleteListener;
    private Context context;

    public VerificationCodeView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.verification_code_view, null, false);
        addView(rootView);
        codeViews = new TextView[maxCodeLength];
        // Looked up on this view after addView, so it finds the field inside the inflated layout.
        codeEditText = (EditText) findViewById(R.id.item_edittext);

        codeViews[0] = (TextView) rootView.findViewById(R.id.tv_code_4);
        codeViews[1] = (TextView) rootView.findViewById(R.id.tv_code_5);
        codeViews[2] = (TextView) rootView.findViewById(R.id.tv_code_6);
        codeViews[3] = (TextView) rootView.findViewById(R.id.tv_code_7);

        mobilePrefixViews = new TextView[3];
        mobilePrefixViews[0] = (TextView) rootView.findViewById(R.id.tv_code_1);
        mobilePrefixViews[1] = (TextView) rootView.findViewById(R.id.tv_code_2);
        mobilePrefixViews[2] = (TextView) rootView.findViewById(R.id.tv_code_3);

        mobileSuffixViews = new TextView[4];
        mobileSuffixViews[0] = (TextView) rootView.findViewById(R.id.tv_code_8);
        mobileSuffixViews[1] = (TextView) rootView.findViewById(R.id.tv_code_9);
        mobileSuffixViews[2] = (TextView) rootView.findViewById(R.id.tv_code_10);
        mobileSuffixViews[3] = (TextView) rootView.findViewById(R.id.tv_code_11);

        codeEditText.setCursorVisible(false);
        bindListeners();
        ButterKnife.bind(rootView, this);
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
        fillMobileNumber();
    }

    private void fillMobileNumber() {
        // Characters 0–2 fill the prefix views and characters 7–10 the suffix views, so characters
        // 3–6 are never shown and the number must reach index 10. For "13812345678" the views read
        // 138 and 5678. Nothing changes when the validator rejects the number.
        if (PhoneValidator.isValidPhone(mobileNumber)) {
            char[] mobileDigital = mobileNumber.toCharArray();
            for (int i = 0; i < mobilePrefixViews.length; i++) {
                String digitalText = "" + mobileDigital[i];
                mobilePrefixViews[i].setText(digitalText);
            }
            for (int i = 0; i < mobileSuffixViews.length; i++) {
                String digitalText = "" + mobileDigital[i + 7];
                mobileSuffixViews[i].setText(digitalText);
            }
        }
    }

    private void bindListeners() {
        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText("") call below re-enters this watcher with empty text, which skips
                // this block and only reports the length.
                if (!"".equals(s.toString())) {
                    // Once four characters are held, more input is thrown away. Pasting several
                    // characters at once is cut back to four after the append.
                    if (codeBuffer.length() > 3) {
                        codeEditText.setText("");
                        return;
                    }
                    // Starting from buffer "12", typing 3 gives "123" and fills slots 0–2. Pasting
                    // "5678" instead gives "125678", which is cut to "1256" and completes the
                    // code.
                    codeBuffer.append(s);
                    if (codeBuffer.length() > maxCodeLength) {
                        codeBuffer.setLength(maxCodeLength);
                    }
                    codeEditText.setText("");
                    //保存新键入的的数据
                    codeLength = codeBuffer.length();
                    codeText = codeBuffer.toString();

                    // Fires each time the fourth character arrives; the check above keeps the
                    // buffer from ever going past four.
                    if (codeBuffer.length() == 4) {
                        if (inputCompleteListener != null) {
                            inputCompleteListener.onInputComplete();
                        }
                    }

                    // Only the slots up to the buffer length are rewritten; deleteLastDigit blanks
                    // the slots that empty out.
                    for (int i = 0; i < codeBuffer.length(); i++) {
                        if (i >= maxCodeLength) {
                            break;
                        }
                        codeViews[i].setText(String.valueOf(codeText.charAt(i)));
                    }
                }

                // 将改变后的新长度告诉接口
                lengthListener.onLengthChanged(codeBuffer.length());
            }
        });
        //删除建监听
        codeEditText.setOnKeyListener((v, keyCode, event) -> {
            // Consumes the delete key on key-down only, so each press removes one character.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                deleteLastDigit();
                return true;
            }
            return false;
        });

    }

    /**
     * 对键入的数据进行删除操作
     *
     * @return 记录的长度为0时返回true
     */
    public boolean deleteLastDigit() {
        // At codeLength 0 nothing is deleted and no length is reported: codeLength goes back to 4
        // and true is returned. With buffer "12" and codeLength 2, a call removes index 1, leaving
        // "1", blanks slot 1 and reports a length of 1.
        if (codeLength == 0) {
            //重置为最大长度，以备下次使用
            codeLength = maxCodeLength;
            return true;
        }
        if (codeBuffer.length() > 0) {
            //底部Buffer将最后的字符长度删除一个
            codeBuffer.delete(codeLength - 1, codeLength);
            //Buffer的长度就会减小1
            codeLength -= 1;
            //保存剩下的数据
            codeText = codeBuffer.toString();
            codeViews[codeBuffer.length()].setText("");
            if (inputCompleteListener != null) {
                inputCompleteListener.onCodeDeleted(true);
            }
        }
        lengthListener.onLengthChanged(codeBuffer.length());
        return false;
    }

    public EditText getEditText() {
        return codeEditText;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 输入完成接口
    public interface InputCompleteListener {
        void onInputComplete();

        void onCodeDeleted(boolean deleted);
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * Returns null until the first character is typed, and afterwards the current code, which may
     * be shorter than four.
     */
    public String getEditContent() {
        return codeText;
    }

    // 接口：输入长度改变监听器
    public interface OnLengthChangeListener {
        void onLengthChanged(int length);
    }

    public void setOnEditTextListener(OnLengthChangeListener lengthListener) {
        this.lengthListener = lengthListener;
    }
}
