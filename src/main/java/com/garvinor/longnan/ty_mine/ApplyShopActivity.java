/*
 * Shows an apply-shop page titled 发布宝贝 whose commit button opens PostShopInfoActivity and finishes
 * this screen, so pressing back there does not return here.
 */
package com.garvinor.longnan.ty_mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;

public class ApplyShopActivity extends BaseAutoActivity {
    @Override
    protected int setContentViewID() {
        return R.layout.activity_apply_shop;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        setBack();
        setTitle("发布宝贝");

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ApplyShopActivity.this, PostShopInfoActivity.class));
                finish();
            }
        });
    }
}
