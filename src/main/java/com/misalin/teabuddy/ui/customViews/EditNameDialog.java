/*
 * Asks for a name in a dialog that cannot be cancelled, prefilled with defaultName and offering
 * cancel and confirm buttons. Cancel dismisses. Confirm passes the text to the
 * OnNameChangedListener only when MyUtils.isValidString accepts it; otherwise a toast appears and
 * the dialog stays open. setTitle and setOnNameChangedListener can be called any time after
 * construction, because the views are inflated and looked up in the constructor.
 */
package com.misalin.teabuddy.ui.customViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misalin.teabuddy.R;
import com.misalin.teabuddy.utils.MyUtils;
import com.misalin.teabuddy.utils.ToastUtils;

public class EditNameDialog extends Dialog implements View.OnClickListener {
    Context context;
    View view;
    TextView tv_title;
    EditText edit_name;
    OnNameChangedListener nameChangedListener;
    public EditNameDialog(Context context, String defaultName) {
        super(context, R.style.MyDialog_2);
        setCancelable(false);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_edit_name_dialog,null);
        tv_title = view.findViewById(R.id.tv_title);
        edit_name = view.findViewById(R.id.edit_name);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        if (defaultName != null){
            edit_name.setText(defaultName);
            // Puts the cursor after the prefilled text, e.g. at index 3 for "Tea".
            edit_name.setSelection(edit_name.getText().length());
        }

    }

    public void setTitle(String title){
         tv_title.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_sure:
                String newName = edit_name.getText().toString();
                // On rejection the toast shows the dialog's current title text for 2000 ms, and
                // the entered text stays for editing.
                if (!MyUtils.isValidString(newName)){
                    ToastUtils.showToast(context,tv_title.getText().toString(),2000);
                    return;
                }
                // Confirm does not dismiss the dialog, even when the name is accepted.
                if (nameChangedListener != null){
                    nameChangedListener.onChanged(newName);
                }
                break;
        }
    }
    // Accepts only letters, digits, '_' and '-'
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i=start; i < end; i++) {
                if ((!Character.isLetterOrDigit(source.charAt(i)))&&(!Character.toString(source.charAt(i)).equals("_")&&(!Character.toString(source.charAt(i)).equals("-")))) {
                    return "";
                }
            }
            return null;
        }
    };
    public void setOnNameChangedListener(OnNameChangedListener onNameChangedListener){
        this.nameChangedListener = onNameChangedListener;
    }
    public interface OnNameChangedListener{
        void onChanged(String newName);
    }
}
