/*
 * Shows a single-row profile form (username, position, email, WeChat, avatar) and enables its
 * submit button only while all four text fields are non-empty and an avatar bitmap is set. The
 * avatar is supplied through setAvatarBitmap, which rebinds the row so the button state is checked
 * again; a FieldTextWatcher on each field runs the same check on every edit. Avatar taps and
 * submissions go to the UserActionListener, which must be set before either is tapped because both
 * handlers call it directly.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;

import com.calderex.R;
import java.util.HashMap;
import java.util.Map;

public class UpdateUserAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Null until setAvatarBitmap is called; while it is null the submit button stays disabled
     * whatever has been typed.
     */
    public Bitmap avatarBitmap = null;
    public LayoutInflater inflater;
    public UserActionListener listener;

    public UpdateUserAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setAvatarBitmap(Bitmap bitmap) {
        this.avatarBitmap = bitmap;
        // Rebinding the single row shows the new image and re-evaluates the button, so passing
        // null disables it again.
        this.notifyDataSetChanged();
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_update_user_form, parent, false);
        return new UptateUserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The form is always exactly one row, so position is always 0.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UptateUserViewHolder updateUserViewHolder = ((UptateUserViewHolder)holder);

        updateUserViewHolder.avatarView.setImageBitmap(this.avatarBitmap);

        // The adapter keeps no copy of the field values, so this reads whatever text the holder's
        // inputs already contain; for example, all four filled but no bitmap still gives a
        // disabled button.
        if ((StringUtils.isEmpty(updateUserViewHolder.usernameInput.getText().toString())
        || StringUtils.isEmpty(updateUserViewHolder.positionInput.getText().toString())
        || StringUtils.isEmpty(updateUserViewHolder.emailInput.getText().toString())
        || StringUtils.isEmpty(updateUserViewHolder.wechatInput.getText().toString()))
                || this.avatarBitmap == null) {

            updateUserViewHolder.submitButton.setEnabled(false);
            // setBackgroundColor replaces the button's background, so the colour is what shows the
            // enabled or disabled state.
            updateUserViewHolder.submitButton.setBackgroundColor(this.context.getResources().getColor(R.color.submit_btn_disabled, null));
        } else {
            updateUserViewHolder.submitButton.setEnabled(true);
            updateUserViewHolder.submitButton.setBackgroundColor(this.context.getResources().getColor(R.color.submit_btn_enabled, null));
        }
    }

    public class UptateUserViewHolder extends RecyclerView.ViewHolder {
        public EditText usernameInput;
        public EditText positionInput;
        public EditText emailInput;
        public EditText wechatInput;

        public ImageView avatarView;
        public Button submitButton;

        public UptateUserViewHolder(@NonNull View itemView) {
            super(itemView);
            this.usernameInput = itemView.findViewById(R.id.input_username);
            this.positionInput = itemView.findViewById(R.id.job_name);
            this.emailInput = itemView.findViewById(R.id.input_email);
            this.wechatInput = itemView.findViewById(R.id.input_wechat);
            this.avatarView = itemView.findViewById(R.id.avatar_img);
            this.submitButton = itemView.findViewById(R.id.btn_submit);
            this.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the field text at click time and adds a fixed verify value of P;
                    // the bitmap is not put in this map.
                    Map data = new HashMap() {{
                        put("username", usernameInput.getText().toString());
                        put("position", positionInput.getText().toString());
                        put("email", emailInput.getText().toString());
                        put("wechat", wechatInput.getText().toString());
                        put("verify", "P");
                    }};
                    // Nothing is checked again here; only the button's enabled state keeps
                    // incomplete forms from being submitted.
                    listener.onSubmit(data);

                }
            });

            this.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAvatarClick(v);
                }
            });

            // Each field gets its own watcher, but all of them test every field, so an edit
            // anywhere re-evaluates the whole form.
            this.usernameInput.addTextChangedListener(new FieldTextWatcher());
            this.positionInput.addTextChangedListener(new FieldTextWatcher());
            this.emailInput.addTextChangedListener(new FieldTextWatcher());
            this.wechatInput.addTextChangedListener(new FieldTextWatcher());
        }

        public class FieldTextWatcher implements TextWatcher {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the same rule as onBindViewHolder; since afterTextChanged repeats it,
                // each edit sets the button twice with the same result.
                if ((StringUtils.isEmpty(usernameInput.getText().toString())
                        || StringUtils.isEmpty(positionInput.getText().toString())
                        || StringUtils.isEmpty(emailInput.getText().toString())
                        || StringUtils.isEmpty(wechatInput.getText().toString()))
                        || avatarBitmap == null) {

                    UptateUserViewHolder.this.submitButton.setEnabled(false);
                    UptateUserViewHolder.this.submitButton.setBackgroundColor(context.getResources().getColor(R.color.submit_btn_disabled, null));
                } else {
                    UptateUserViewHolder.this.submitButton.setEnabled(true);
                    UptateUserViewHolder.this.submitButton.setBackgroundColor(context.getResources().getColor(R.color.submit_btn_enabled, null));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ((StringUtils.isEmpty(usernameInput.getText().toString())
                        || StringUtils.isEmpty(positionInput.getText().toString())
                        || StringUtils.isEmpty(emailInput.getText().toString())
                        || StringUtils.isEmpty(wechatInput.getText().toString()))
                        || avatarBitmap == null) {

                    UptateUserViewHolder.this.submitButton.setEnabled(false);
                    UptateUserViewHolder.this.submitButton.setBackgroundColor(context.getResources().getColor(R.color.submit_btn_disabled, null));
                } else {
                    UptateUserViewHolder.this.submitButton.setEnabled(true);
                    UptateUserViewHolder.this.submitButton.setBackgroundColor(context.getResources().getColor(R.color.submit_btn_enabled, null));
                }
            }
        }
    }

    /**
     * Must be set before the user taps the avatar or submit, because both click handlers call the
     * listener without a null check.
     */
    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }

    public interface UserActionListener {
        void onAvatarClick(View view);
        void onSubmit(Map data);
    }
}
