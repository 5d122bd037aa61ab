/*
 * Runs a paged introduction built from integer ids passed in the intent, one IntroFragment per
 * valid id. onCreate reads the extras first, then setupViewPage fills the adapter. Only after that
 * is the indicator sized from adapter.getCount(), and the page listener keeps it in step with
 * swipes. The OK button closes the screen and saves an Introducao for the tela string.
 */
package com.minenor.app.activitys;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.minenor.app.R;
import com.minenor.app.classes.Introducao;
import com.minenor.app.fragments.IntroFragment;
import com.minenor.app.utils.ccutils.ViewPagerAdapter;

import de.zalrilor.android.library.pageindicatorview.PageIndicatorView;

import java.util.ArrayList;

public class IntroActivity extends AppCompatActivity implements View.OnClickListener{

    private PageIndicatorView pg_indicator;
    private ViewPager vpIntro;
    private ViewPagerAdapter adapter;

    private ArrayList<Integer> ids;
    /**
     * Stays "" when the intent has no extras or no "tela" key.
     */
    private String tela = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            ids = extras.getIntegerArrayList("ids");
            tela = extras.getString("tela", tela);
        }

        pg_indicator = findViewById(R.id.pg_indicator);
        vpIntro = findViewById(R.id.vp_intro);

        findViewById(R.id.ib_intro_next).setOnClickListener(this);
        findViewById(R.id.bt_intro_ok).setOnClickListener(this);

        setupViewPage();

        vpIntro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pg_indicator.setCurrentPage(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pg_indicator.setPageCount(adapter.getCount());
        pg_indicator.setCurrentPage(0, false);
    }

    /**
     * A single id hides the indicator and the next button, even if that id is later skipped. Null
     * and non-positive ids are skipped, so ids [3, 0, null, 5] give two pages. Null ids leave the
     * adapter empty.
     */
    private void setupViewPage() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        if (ids != null) {

            if (ids.size() == 1) {
                pg_indicator.setVisibility(View.GONE);
                findViewById(R.id.ib_intro_next).setVisibility(View.GONE);
            }

            for (Integer id :
                    ids) {

                if (id != null && id > 0){
                    adapter.addFragment(new IntroFragment(id));
                }
            }
        }

        vpIntro.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_intro_next:
                // canScrollHorizontally(1) is false on the last page, so the next button wraps
                // back to page 0 there.
                if (vpIntro.canScrollHorizontally(1)) {
                    vpIntro.setCurrentItem(vpIntro.getCurrentItem() + 1, true);
                } else {
                    vpIntro.setCurrentItem(0, true);
                }
                break;
            case R.id.bt_intro_ok:
                finish();

                // Still runs after finish(), which only schedules the activity to close.
                Introducao introducao = new Introducao(this, tela);
                introducao.salvar();

                break;
        }
    }
}
