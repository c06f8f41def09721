/*
 * Hosts three fragments in a ViewPager (guide, single download and downloads list). The middle
 * page shows first, and arrow buttons step one page at a time. Arrow taps feed an ad counter: when
 * an interstitial type is set, every fifth counted tap may jump to the downloads page, depending
 * on the premium and ad flags. On creation the activity loads the premium flag from preferences
 * and asks for storage permission, closing itself if that is refused. Pressing back on the middle
 * page opens, at random, a rating dialog or an exit dialog, and either one can leave through the
 * base back handling.
 */
package com.zenmenix.igsaver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.zenmenix.igsaver.receiver.ActionReceiver;

import java.util.ArrayList;
import java.util.Random;

import unnamed.AdHelper;
import unnamed.AdMobBannerHelper;
import unnamed.BaseFragment;
import unnamed.DownloadFragment;
import unnamed.DownloadsFragment;
import unnamed.GuideFragment;
import unnamed.LifecycleHelper;
import unnamed.MainPagerAdapter;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ActionReceiver.ActionListener {
    public ViewPager viewPager;
    /**
     * In this class it is read only by openDownloadsPage, where together with premium it decides
     * whether the ad-driven jump to the downloads page happens.
     */
    public boolean adShown = false;
    /**
     * Overwritten in onCreate from preferences.
     */
    public boolean premium = true;
    public SharedPreferences sharedPreferences;
    /**
     * Unregistered in onDestroy only when non-null.
     */
    public ActionReceiver receiver;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private MainPagerAdapter pagerAdapter;
    /**
     * Null until onCreate calls initFragments, then exactly three pages whose indices 0 to 2 match
     * the pager positions.
     */
    private ArrayList<Fragment> fragments = null;
    public AdType bannerAdType = AdType.DISABLE;
    /**
     * While this is DISABLE or UNDEFINE, arrow taps do not count toward the ad jump.
     */
    public AdType interstitialAdType = AdType.DISABLE;
    public AdType nativeAdType = AdType.DISABLE;
    /**
     * Stays within 1 to 5; see countAdTick.
     */
    private int adCounter = 1;

    /**
     * The insertion order fixes the page indices: 0 guide, 1 download, 2 downloads. selectPage,
     * getThirdFragment and onBackPressed rely on these indices.
     */
    private void initFragments() {
        fragments = new ArrayList<>(3);
        fragments.add(new GuideFragment());
        fragments.add(new DownloadFragment());
        fragments.add(new DownloadsFragment());
    }


    public enum AdType {
        DISABLE, UNDEFINE, ADMOB, FACEBOOK, LIFORTE, UNITY, MIX
    }


    /**
     * Counts one arrow tap. The counter starts at 1, taps one to four raise it to 5, and the fifth
     * tap resets it to 1 and tries openDownloadsPage unless page 2 is already showing.
     */
    private void countAdTick() {
        if (!(interstitialAdType == AdType.UNDEFINE || interstitialAdType == AdType.DISABLE)) {
            if (this.adCounter < 5) {
                this.adCounter = adCounter + 1;
            } else {
                this.adCounter = 1;
                if (viewPager.getCurrentItem() != 2) {
                    openDownloadsPage();
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The pager reports only a change of page, from a swipe or from setCurrentItem, so each
        // page reached is prepared once.
        ((BaseFragment) fragments.get(position)).onPrepareUi();
        // Swipes pass countAd as false, so only arrow taps advance the ad counter.
        selectPage(position, false);
        //Hide keyboard
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(viewPager.getWindowToken(), 0);

            }
        }, 300);
    }

    /**
     * page must be 0 to 2. The arrows are hidden at each end, which keeps arrow taps in range.
     */
    public void selectPage(int page, boolean countAd) {
        // The tick runs before the move, so openDownloadsPage inside it may call selectPage(2,
        // false) before this call sets its own page.
        if (countAd) {
            countAdTick();
        }
        viewPager.setCurrentItem(page);
        // Arrow visibility follows the page; any other value leaves both arrows as they were.
        switch (page) {
            case 0:
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                return;
            case 1:
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                return;
            case 2:
                rightArrow.setVisibility(View.GONE);
                leftArrow.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Returns null until initFragments has built the three-page list.
     */
    public DownloadsFragment getThirdFragment() {
        if (fragments == null || fragments.size() != 3) {
            return null;
        }
        return (DownloadsFragment) fragments.get(2);
    }

    public void openDownloadsPage() {
        // Short-circuits: the third fragment is asked about rating only when premium is false and
        // adShown is true, and by then getThirdFragment must not return null.
        if (premium || !adShown || getThirdFragment().shouldShowRating()) {
            selectPage(2, false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_btn_navi_feft:
                // Moves one page relative to the current item and counts an ad tick.
                selectPage(viewPager.getCurrentItem() - 1, true);
                return;
            case R.id.main_btn_navi_right:
                selectPage(viewPager.getCurrentItem() + 1, true);
                return;
            default:
                return;
        }
    }

    public void onCreate(Bundle bundle) {
        // Set before super.onCreate so it applies to the window from the start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_main2);
        AdHelper.maybeShowAd(this, 80);
        AdMobBannerHelper.loadAdMobBanner(this, findViewById(R.id.adViewBanner));
        sharedPreferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        // A missing key reads as true, so premium stays on unless the stored preference says
        // false.
        premium = sharedPreferences.getBoolean("downloader_premium", true);
        viewPager = findViewById(R.id.main_viewpage);
        leftArrow = findViewById(R.id.main_btn_navi_feft);
        rightArrow = findViewById(R.id.main_btn_navi_right);
        initFragments();
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every fragment alive from any position.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        // Starts on the middle page without counting an ad tick.
        selectPage(1, false);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 111 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
        }

    }

    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        LifecycleHelper.destroy();
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        LifecycleHelper.pause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111:
                // An empty result array, as from an interrupted request, counts as a refusal and
                // closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                finish();
                return;
            default:
                return;
        }
    }

    public void onResume() {
        // Forwards resume to the fragment on screen before the activity's own resume; fragments is
        // set because onCreate always runs first.
        fragments.get(viewPager.getCurrentItem()).onResume();
        super.onResume();
        LifecycleHelper.resume();

    }


    @Override
    public void onBackPressed() {

        // Back from either outer page returns to the middle page instead of leaving.
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
        } else if (viewPager.getCurrentItem() == 1) {
            // nextInt(100) gives 0 to 99, and values 70 to 99 are 30 of them, so the rating dialog
            // shows about 30% of the time and the exit dialog otherwise.
            int rand = new Random().nextInt(100);

            if(rand >= 70){
                showRatingDialog();
            }else {
                showExitDialog();
            }
        } else {
            viewPager.setCurrentItem(1);
        }
    }

    private void showExitDialog() {
        //Dialog to exit
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("Do you want to exit ?");
        builder.setTitle("Exit Instagram Saver ?");
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the base class's back handling directly, because this class's override
                // would only open a dialog again.
                MainActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    private void showRatingDialog() {
        final Dialog ratingDialog = new Dialog(MainActivity.this);
        ratingDialog.setContentView(R.layout.dialog_rating2222);
        // Not cancelable, so back presses and outside taps do not close it; only its buttons or a
        // rating do.
        ratingDialog.setCancelable(false);
        ratingDialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.super.onBackPressed();
            }
        });
        ratingDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingDialog.dismiss();
            }
        });
        RatingBar ratingBar = ratingDialog.findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is not checked. Any rating of 4 or more opens the store page and keeps
                // the app open.
                if (rating >= 4f) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.example.igsaver"));
                        startActivity(intent);
                        ratingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "Thank you for your rating", Toast.LENGTH_LONG).show();
                        ratingDialog.dismiss();
                        MainActivity.super.onBackPressed();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Thank you for your rating", Toast.LENGTH_LONG).show();
                    ratingDialog.dismiss();
                    // Leaves one second after the toast and the dismissal.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.super.onBackPressed();
                        }
                    }, 1000);

                }
            }
        });
        ratingDialog.show();
    }

    /**
     * Callback from ActionReceiver; it does nothing here.
     */
    public void onAction() {
    }
}
