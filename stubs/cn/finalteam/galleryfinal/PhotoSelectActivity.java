/** Stand-in for GalleryFinal's photo picker screen (library not served here). */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.finalteam.galleryfinal.utils.GalleryUtil;

/**
 * Lists the image files in the device's Pictures folder with check boxes (one or up to EX_MAX) and
 * a confirm button, and answers GalleryUtil's waiting callback with the chosen absolute paths.
 * Leaving without confirming answers a failure.
 */
public class PhotoSelectActivity extends Activity {

    public static final String EX_MAX = "max";
    public static final String EX_SINGLE = "single";

    private final List<String> mPaths = new ArrayList<>();
    private ListView mList;
    private int mMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = getIntent().getIntExtra(EX_MAX, 9);
        boolean single = getIntent().getBooleanExtra(EX_SINGLE, false);

        // Only image files at the top level of the public Pictures folder are listed, sorted by
        // name, unlike GalleryFinal, which gathers its photos from the media store across all
        // folders.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                    mPaths.add(file.getAbsolutePath());
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (String path : mPaths) {
            names.add(new File(path).getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mList = new ListView(this);
        mList.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mList.isItemChecked(position) && checked().size() > mMax) {
                    mList.setItemChecked(position, false);
                    Toast.makeText(PhotoSelectActivity.this, "最多只能选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> chosen = checked();
                GalleryUtil.OnResultCallback callback = GalleryUtil.sCallback;
                GalleryUtil.sCallback = null;
                finish();
                if (callback != null) {
                    if (chosen.isEmpty() && mList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                        callback.onFailure("没有选择图片");
                    } else {
                        callback.onSuccess(chosen);
                    }
                }
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private List<String> checked() {
        List<String> chosen = new ArrayList<>();
        SparseBooleanArray states = mList.getCheckedItemPositions();
        for (int i = 0; i < mPaths.size(); i++) {
            if (states != null && states.get(i)) {
                chosen.add(mPaths.get(i));
            }
        }
        return chosen;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left without confirming (back key): the caller still gets an answer.
        GalleryUtil.OnResultCallback callback = GalleryUtil.sCallback;
        GalleryUtil.sCallback = null;
        if (callback != null && isFinishing()) {
            callback.onFailure("取消选择");
        }
    }
}
