/*
 * Hosts a post list fragment in search mode and feeds it the keywords typed into a search box.
 * onCreating wires up the box, then adds a PostFragment whose arguments carry isSearch=true into
 * layout_container and keeps it in a field. The keyboard's search action sends non-empty text
 * through searchByKeyword to that fragment. The clear icon empties the box and sends an empty
 * keyword. The icon's visibility is set by both text changes and focus changes, so whichever event
 * fired last decides whether it shows.
 */
package com.garvinor.longnan.ty_home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;

/**
 * 帖吧 -- -- 帖子搜索
 */
public class SearchPostActivity extends BaseAutoActivity implements View.OnClickListener{
    private EditText mEd_search;
    private ImageView mImg_clear;
    private PostFragment mPostFragment;


    @Override
    protected int setContentViewID() {
        return R.layout.activity_search_post;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        setBack();
        // The listeners attached in initKeyword refer to mImg_clear, which is looked up only a few
        // lines later, so they must not fire before that lookup.
        mEd_search = (EditText) findViewById(R.id.edit_search);
        mEd_search.setHint("搜索帖子");
        initKeyword();

        mImg_clear = (ImageView) findViewById(R.id.img_clear);
        mImg_clear.setOnClickListener(this);

        // Kept in a field so that every later keyword, including the empty one from the clear
        // icon, goes to this same instance rather than one looked up by tag.
        mPostFragment = new PostFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSearch", true);
        mPostFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(R.id.layout_container, mPostFragment, "search_post").commit();
    }

    /**
     * 根据关键字搜索
     */
    private void initKeyword() {
        mEd_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Empty text only hides the keyboard. Non-empty text starts a search only for
                // IME_ACTION_SEARCH, so an editor action with any other id does nothing and leaves
                // the keyboard open.
                String keyword = mEd_search.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    hideInputMethod(mEd_search);
                } else {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchByKeyword(keyword);
                        hideInputMethod(mEd_search);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the search.
                return false;
            }
        });
        mEd_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the icon for any non-empty text and hides it once the last character is
                // removed.
                if (TextUtils.isEmpty(charSequence)) {
                    mImg_clear.setVisibility(View.GONE);
                } else {
                    mImg_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mEd_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // Focus sets the icon regardless of the text, so a focused but empty box still
                // shows it until the next text change.
                if (isFocused) {
                    mImg_clear.setVisibility(View.VISIBLE);
                } else {
                    mImg_clear.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 根据关键字搜索
     *
     * @param keyword 关键字
     */
    private void searchByKeyword(String keyword) {
        mPostFragment.searchByKeyword(keyword);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_clear) {
            // Clearing the text fires onTextChanged with empty text, which hides the icon. The
            // empty keyword then goes to the fragment.
            mEd_search.setText("");
            searchByKeyword("");
        }
    }
}
