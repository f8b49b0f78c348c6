package tw.com.brivetro.ezbuy.cn.teach;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.base.BaseActivity;
import tw.com.brivetro.ezbuy.cn.login.LoginActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;

/**
 * The tutorial. As the launcher it goes on to the login screen, at once once it was skipped; opened
 * from the profile it just closes at its end.
 */
public class TeachActivity extends BaseActivity {

    private static final int[] PAGES = {R.drawable.img_teach_1, R.drawable.img_teach_2, R.drawable.img_teach_3};

    private boolean mIsFromProfile;

    @Override
    protected int setContentView() {
        return R.layout.activity_teach;
    }

    @Override
    protected void getExtras() {
        Bundle bundle = getIntent().getExtras();
        mIsFromProfile = bundle != null && bundle.getBoolean("EXTRAS_TEACH_FROM_PROFILE", false);
        if (!mIsFromProfile && EzBuySharePreference.getSkipTeach()) {
            enterLogin();
        }
    }

    @Override
    protected void findViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_teach);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(TeachActivity.this);
                page.setImageResource(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFromProfile) {
                    finish();
                    exitAnimation();
                } else {
                    EzBuySharePreference.setSkipTeach(true);
                    enterLogin();
                }
            }
        });
    }

    private void enterLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected boolean isBottomBar() {
        return false;
    }

    @Override
    protected boolean isNotifyWhenPressBottomBar() {
        return false;
    }

    @Override
    protected boolean isNotifyExist() {
        return false;
    }

    @Override
    protected Activity thisActivity() {
        return this;
    }
}
