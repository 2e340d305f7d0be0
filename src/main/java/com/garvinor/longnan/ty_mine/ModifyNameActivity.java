/*
 * Edits the nickname: the current name arrives in the "old_name" extra and is put in the field
 * with the cursor at its end, and commit returns the field text as "new_name" under result code 11
 * before finishing.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;

public class ModifyNameActivity extends BaseAutoActivity implements View.OnClickListener {
    private EditText mEd_name;
    private View mDivider;
    @Override
    protected int setContentViewID() {
        return R.layout.activity_modify_name;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        setBack();
        setTitle("修改昵称");
        mEd_name=(EditText)findViewById(R.id.ed_name);
        String old_name=getIntent().getStringExtra("old_name");
        mEd_name.setText(old_name);
        // Places the cursor after the last character; the extra must be present, because length()
        // is called on it.
        mEd_name.setSelection(old_name.length());
        mDivider=findViewById(R.id.divider);
        mEd_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Resources res=getResources();
                // The divider uses the theme color while the field has focus and the light gray
                // otherwise.
                mDivider.setBackgroundColor(hasFocus?res.getColor(R.color.theme):res.getColor(R.color.gray_light));
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Empties the field, so a later commit returns an empty name.
            case R.id.img_clear:
                mEd_name.setText("");
                break;

            case R.id.btn_commit:
                Intent intent=new Intent();
                // The text is returned untrimmed and unchecked, so an empty or all-space name is
                // passed back as it is.
                intent.putExtra("new_name",mEd_name.getText().toString());
                // 11 is passed as the result code, not RESULT_OK.
                setResult(11,intent);
                finish();
                break;
        }
    }
}
