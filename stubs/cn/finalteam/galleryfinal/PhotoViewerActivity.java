/** Stand-in for GalleryFinal's PhotoViewerActivity (library not served here). */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of the "list" extra (an ArrayList of urls or paths) in a ViewPager with Glide,
 * starting at the "currentItem" extra.
 */
public class PhotoViewerActivity extends Activity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> list = (List<String>) getIntent().getSerializableExtra("list");
        final List<String> images = list == null ? new ArrayList<String>() : list;

        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(0xff000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoViewerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                Glide.with(PhotoViewerActivity.this).load(images.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
        setContentView(pager);
    }
}
