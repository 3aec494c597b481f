package h4tmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.app.ral.room.smarthome.GridItem;
import com.app.ral.room.smarthome.GridViewAdapter;
import com.app.ral.utils.GlideLoader;
import com.app.ral.views.charts.BarView;
import com.cl.picture_selector.ImagePicker;
import com.cl.picture_selector.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@RunWith(RobolectricTestRunner.class)
public class H4SelfCheckTest {
    @Test
    public void barView() {
        BarView v = new BarView(RuntimeEnvironment.getApplication());
        v.setBottomTextList(new ArrayList<>(Arrays.asList("1", "2", "3")));
        v.setDataList(new ArrayList<>(Arrays.asList(100f, 250f, 50f)), 300);
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertTrue(v.getMeasuredWidth() > 100);
        v.layout(0, 0, v.getMeasuredWidth(), 400);
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), 400, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        System.out.println("bar width " + v.getMeasuredWidth());
    }

    @Test
    public void tabs() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(a);
        pager.setId(123);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup c, int p) { View v = new View(a); c.addView(v); return v; }
            public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
            public CharSequence getPageTitle(int p) { return "T" + p; }
        });
        XTabLayout tabs = new XTabLayout(a);
        LinearLayout root = new LinearLayout(a);
        root.addView(tabs);
        root.addView(pager);
        a.setContentView(root);
        tabs.setupWithViewPager(pager);
        tabs.setupWithViewPager(pager);
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("T2", ((TextView) strip.getChildAt(2)).getText().toString());
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xFF007AFF, ((TextView) strip.getChildAt(2)).getCurrentTextColor());
    }

    @Test
    public void luban() throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.jpg");
        Bitmap bm = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(src)) { bm.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        final List<Object> got = new ArrayList<>();
        Luban.with(RuntimeEnvironment.getApplication()).load(Arrays.asList(src.getPath(), "/nope.jpg")).setCompressListener(new OnCompressListener() {
            public void onStart() { got.add("start"); }
            public void onSuccess(File file) { got.add(file); }
            public void onError(Throwable e) { got.add(e); }
        }).launch();
        long end = System.currentTimeMillis() + 10000;
        while (got.size() < 3 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        System.out.println("luban " + got);
        assertEquals("start", got.get(0));
        File f = (File) got.get(1);
        assertTrue(f.length() > 0);
        android.graphics.BitmapFactory.Options op = new android.graphics.BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(f.getPath(), op);
        System.out.println("luban out " + op.outWidth + "x" + op.outHeight + " " + f.length() + " vs " + src.length());
        android.graphics.BitmapFactory.Options o2 = new android.graphics.BitmapFactory.Options();
        o2.inJustDecodeBounds = true;
        Object r = android.graphics.BitmapFactory.decodeFile("/nope.jpg", o2);
        System.out.println("nope bounds " + o2.outWidth + " " + r + " full " + android.graphics.BitmapFactory.decodeFile("/nope.jpg"));
        assertTrue(got.get(2) instanceof Throwable);
    }

    @Test
    public void picker() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePicker.getInstance().setTitle("t").showCamera(true).showImage(true).showVideo(false).showLoading(true, "载入")
                .setMaxCount(9).setSingleType(true).setImageLoader(new GlideLoader()).setImagePaths(new ArrayList<>(Arrays.asList("/a.jpg"))).start(a, 2002);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        ActivityController<ImagePickerActivity> c = Robolectric.buildActivity(ImagePickerActivity.class, started).setup();
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ImagePickerActivity p = c.get();
        ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        TextView done = (TextView) bar.getChildAt(2);
        assertEquals("完成(1/9)", done.getText().toString());
        GridView grid = (GridView) ((FrameLayout) root.getChildAt(1)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getCount());
        done.performClick();
        Intent r = shadowOf(p).getResultIntent();
        assertEquals(Arrays.asList("/a.jpg"), r.getStringArrayListExtra("selectItems"));
    }

    @Test
    public void gridAdapter() {
        ArrayList<GridItem> d = new ArrayList<>();
        GridItem g = new GridItem(); g.setTitle("a"); g.setContent("1"); d.add(g);
        GridViewAdapter ad = new GridViewAdapter(RuntimeEnvironment.getApplication(), com.app.ral.R.layout.smarthome_gridview_item, d);
        View v = ad.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("1", ((GridViewAdapter.ViewHolder) v.getTag()).contentView.getText().toString());
        ArrayList<GridItem> d2 = new ArrayList<>();
        GridItem g2 = new GridItem(); g2.setTitle("b"); g2.setContent("2"); d2.add(g2);
        ad.setGridData(d2);
        assertEquals("b", d.get(0).getTitle());
    }
}
