/*
 * Runs the home screen and acts as the hub for the app's image flows. A ViewPager2 with swiping
 * disabled shows two pages, HomeFragment and MyAlbumFragment, and the bottom tabs switch between
 * them. onActivityResult handles every result in turn. It routes an image picked with EasyImage by
 * GeneralValues.Fragment_position and Cut_Crop to cut-out, UCrop or background cut-out, then sends
 * those results to the template, photo-frame, background-changer or blend screens. Each of those
 * steps waits for an interstitial callback before it navigates. The same method also completes
 * photo deletions started from the album page, and the back key opens an exit-or-rate dialog.
 */
package com.valrelin.bdayphotocake;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.valrelin.bdayphotocake.background.backgroundchanger.BackgroundChangerActivity;
import com.valrelin.bdayphotocake.background.blend.BlendActivity;
import com.valrelin.bdayphotocake.cutout.BackgroundCutOutActivity;
import com.valrelin.bdayphotocake.cutout.CutOutActivity;
import com.valrelin.bdayphotocake.photoframe.BirthdayPhotoFrameActivity;
import com.valrelin.bdayphotocake.template.TemplateMakerActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Static, and replaced on every onCreate. Picks come back through onActivityResult, which
     * hands them to handleActivityResult. Multiple selection is allowed, but only the first picked
     * file is used below.
     */
    public static EasyImage easyImage;

    /**
     * Inside this class the simple name MyAlbumFragment refers to this field rather than the
     * class. Every MyAlbumFragment.x in onActivityResult therefore reads the same instance that is
     * shown as page 1.
     */
    MyAlbumFragment MyAlbumFragment;


    public LinearLayout ll_bottom, ll_birthday_back, ll_myalbum_back;
    public TextView txt_myalbum, txt_birthday;
    public ImageView img_birthday, img_myalbum;
    public ViewPager2 viewpager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        GdrpMessage gdrpMessage=new GdrpMessage(this);
        gdrpMessage.setGdrp();

        MyAlbumFragment = new MyAlbumFragment();


        easyImage = new EasyImage.Builder(this).setCopyImagesToPublicGalleryFolder(false).setFolderName("EasyImage sample").allowMultiple(true).build();

        viewpager = findViewById(R.id.viewpager);


        ll_bottom = findViewById(R.id.ll_bottom);
        ll_birthday_back = findViewById(R.id.ll_birthday_back);
        ll_myalbum_back = findViewById(R.id.ll_myalbum_back);
        txt_myalbum = findViewById(R.id.txt_myalbum);
        txt_birthday = findViewById(R.id.txt_birthday);
        img_birthday = findViewById(R.id.img_birthday);
        img_myalbum = findViewById(R.id.img_myalbum);
        findViewById(R.id.ll_birthday).setOnClickListener(this);
        findViewById(R.id.ll_myalbum).setOnClickListener(this);


        // With swiping off, pages change only through onClick. Index 0 is HomeFragment and index 1
        // is the album, matching setCurrentItem(0) and setCurrentItem(1).
        viewpager.setUserInputEnabled(false);
        FragmentAdapter mainPagerAdapter = new FragmentAdapter(this);
        mainPagerAdapter.fragments.add(new HomeFragment());
        mainPagerAdapter.fragments.add(MyAlbumFragment);
        viewpager.setAdapter(mainPagerAdapter);
        // With only two pages, a limit of 2 keeps the other page created while one is shown.
        viewpager.setOffscreenPageLimit(2);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_birthday) {
            viewpager.setCurrentItem(0);
            highlightTab(img_birthday);
        } else if (view.getId() == R.id.ll_myalbum) {
            viewpager.setCurrentItem(1);
            highlightTab(img_myalbum);

        }
    }

    /**
     * Resets both tabs to their unselected icon, no background and hidden label, then marks only
     * the tab whose id matches. A view with neither id leaves both tabs unselected.
     */
    public final void highlightTab(ImageView selectedTab) {
        txt_myalbum.setVisibility(View.GONE);
        txt_birthday.setVisibility(View.GONE);


        img_birthday.setImageResource(R.drawable.ic_birthday_unselected);
        img_myalbum.setImageResource(R.drawable.ic_myalbum_unselected);


        ll_birthday_back.setBackgroundResource(0);
        ll_myalbum_back.setBackgroundResource(0);


        if (selectedTab.getId() == R.id.img_birthday) {
            img_birthday.setImageResource(R.drawable.ic_birthday);
            ll_birthday_back.setBackgroundResource(R.drawable.home_selected_drawable);
            txt_birthday.setVisibility(View.VISIBLE);
        } else if (selectedTab.getId() == R.id.img_myalbum) {
            img_myalbum.setImageResource(R.drawable.ic_myalbum);
            ll_myalbum_back.setBackgroundResource(R.drawable.home_selected_drawable);
            txt_myalbum.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this, R.style.DarkDialogTheme);

        dialog.setContentView(R.layout.dialog_exit_app);
        // The back key cannot close this dialog, but a touch outside it can. Leaving the app
        // happens only through "later".
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);

        TextView btn_later, btn_rate_as;

        btn_later = dialog.findViewById(R.id.btn_later);
        btn_rate_as = dialog.findViewById(R.id.btn_rate_as);

        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // finishAffinity closes every activity of this task, not just the home screen.
                finishAffinity();
            }
        });

        btn_rate_as.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Resets AppOpenManager.isShowingAd and appOpenAd before handing off to another
                // app. The same reset runs before each UCrop start below.
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                Uri uri = Uri.parse(GeneralValues.package_name);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app can handle the ACTION_VIEW intent for the store
                    // URI.
                    Toast.makeText(HomeActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Every result is first offered to EasyImage. The request-code checks after this call then
        // run for the same result.
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {

                if (imageFiles.length > 0) {

                    if (GeneralValues.Fragment_position == 0) {

                        // Navigation is placed inside onAdClosed, so the next screen opens only
                        // when that callback runs. The same pattern is used for every hand-off
                        // below.
                        InterstitialAdsUtils.InterstitialKey().Installation(HomeActivity.this, new InterstitialAdsUtils.AdsCallback() {
                            @Override
                            public void onAdClosed() {


                                Intent intent = new Intent(getApplicationContext(), CutOutActivity.class);
                                intent.setData(Uri.fromFile(new File(imageFiles[0].getFile().toString())));
                                // Its RESULT_OK comes back under request code 100 and opens
                                // TemplateMakerActivity.
                                startActivityForResult(intent, 100);


                            }

                        }, true);

                    } else if (GeneralValues.Fragment_position == 1) {
                        AppOpenManager.isShowingAd = false;
                        AppOpenManager.appOpenAd = null;
                        // Positions 1 and 2 both crop into the same cache file, "SampleCropImage",
                        // which each crop overwrites. The result arrives as UCrop.REQUEST_CROP, so
                        // the branch at the crop result has to read Fragment_position again to
                        // tell the two flows apart.
                        UCrop uCrop = UCrop.of(Uri.fromFile(new File(imageFiles[0].getFile().toString())), Uri.fromFile(new File(getCacheDir(), "SampleCropImage")));

                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarColor(getResources().getColor(R.color.colorAccent1));
                        options.setStatusBarColor(getResources().getColor(R.color.colorAccent1));
                        options.setRootViewBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        uCrop.withOptions(options);
                        uCrop.start(HomeActivity.this);


                    } else if (GeneralValues.Fragment_position == 2) {
                        if (GeneralValues.Cut_Crop == 1) {
                            InterstitialAdsUtils.InterstitialKey().Installation(HomeActivity.this, new InterstitialAdsUtils.AdsCallback() {
                                @Override
                                public void onAdClosed() {

                                    Intent intent = new Intent(getApplicationContext(), BackgroundCutOutActivity.class);
                                    // The URI travels as a String extra. The result comes back
                                    // under code 200, carrying its own "imageUri" extra that is
                                    // forwarded to BackgroundChangerActivity.
                                    intent.putExtra("imageUri", Uri.fromFile(imageFiles[0].getFile()).toString());
                                    startActivityForResult(intent, 200);

                                }

                            }, true);
                        } else {
                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
                            UCrop uCrop = UCrop.of(Uri.fromFile(new File(imageFiles[0].getFile().toString())), Uri.fromFile(new File(getCacheDir(), "SampleCropImage")));

                            UCrop.Options options = new UCrop.Options();
                            options.setToolbarColor(getResources().getColor(R.color.colorAccent1));
                            options.setStatusBarColor(getResources().getColor(R.color.colorAccent1));
                            options.setRootViewBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            uCrop.withOptions(options);
                            uCrop.start(HomeActivity.this);
                        }
                    }


                } else {
                    // Reached when the picker returns an empty array. Cancellation and errors go
                    // to the other callbacks instead.
                    Toast.makeText(HomeActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onImagePickerError(Throwable error, MediaSource source) {
                error.printStackTrace();
            }

            @Override
            public void onCanceled(MediaSource source) {
            }
        });


        if (requestCode == 100 && resultCode == RESULT_OK) {

            InterstitialAdsUtils.InterstitialKey().Installation(HomeActivity.this, new InterstitialAdsUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    // No extras are passed here. Whatever CutOutActivity produced is not read from
                    // data at this point.
                    startActivity(new Intent(HomeActivity.this, TemplateMakerActivity.class));
                }
            }, true);


        } else if (requestCode == 200 && resultCode == RESULT_OK) {

            InterstitialAdsUtils.InterstitialKey().Installation(HomeActivity.this, new InterstitialAdsUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(getApplicationContext(), BackgroundChangerActivity.class);
                    // data is captured by the callback and read only when the ad closes. That
                    // extra is the one BackgroundCutOutActivity put in its result.
                    intent.putExtra("imageUri", data.getStringExtra("imageUri"));
                    startActivity(intent);

                }

            }, true);


        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {

            if (GeneralValues.Fragment_position == 1) {

                try {


                    if (UCrop.getOutput(data) != null) {

                        Uri resultUri = UCrop.getOutput(data);
                        boolean lowMemory = GeneralValues.isLowMemoryDevice(this);
                        // Low-memory devices (heap class of 32 MB or less) get 720 instead of 1080
                        // as the maxSize passed to Util.CreateURIBitmap.
                        int maxSize = lowMemory ? 720 : 1080; // Reduce size for low memory devices
                        final Bitmap bitmap = Util.CreateURIBitmap(this, resultUri, maxSize, false);

                        if (bitmap != null && !bitmap.isRecycled()) {
                            // The put is posted to the main looper, so it runs after this method
                            // returns rather than straight away. A null or recycled bitmap is
                            // never stored, but the interstitial and BirthdayPhotoFrameActivity
                            // still follow.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.Bitmap.put("CropBitmap", bitmap);
                                }
                            });
                        }

                        InterstitialAdsUtils.InterstitialKey().Installation(HomeActivity.this, new InterstitialAdsUtils.AdsCallback() {
                            @Override
                            public void onAdClosed() {
                                startActivity(new Intent(HomeActivity.this, BirthdayPhotoFrameActivity.class));

                            }
                        }, true);


                    }


                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (GeneralValues.Fragment_position == 2) {

                try {


                    if (UCrop.getOutput(data) != null) {

                        // The crop output URI is later passed as a String extra to BlendActivity
                        // once the interstitial callback runs.
                        Uri imageCrop = UCrop.getOutput(data);

                        Uri resultUri = UCrop.getOutput(data);

                        if (resultUri == null) {
                            Toast.makeText(this, com.yalantis.ucrop.R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_LONG).show();
                        } else {
                            if (resultUri != null) {

                                InterstitialAdsUtils.InterstitialKey().Installation(HomeActivity.this, new InterstitialAdsUtils.AdsCallback() {
                                    @Override
                                    public void onAdClosed() {
                                        Intent intent = new Intent(getApplicationContext(), BlendActivity.class);
                                        intent.putExtra("imageUri", imageCrop.toString());
                                        startActivity(intent);

                                    }
                                }, true);


                            }
                        }
                    }


                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }


        if (requestCode==MyAlbumFragment.PHOTO_DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
            // On Q the user has only let the app delete the photo, so the delete is made here;
            // from R on the system has already deleted it.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // The photo's index comes from mAdapter.getPos(), which is read again for the
                // removal and the notify below. It must still point at the same item when this
                // result arrives.
                MyAlbumFragment.mAdapter.deleteAPI28(MyAlbumFragment.photoslist.get(MyAlbumFragment.mAdapter.getPos()).VideoUri, this);
            }
            MyAlbumFragment.photoslist.remove(MyAlbumFragment.mAdapter.getPos());
            MyAlbumFragment.mAdapter.notifyItemRemoved(MyAlbumFragment.mAdapter.getPos());
            MyAlbumFragment.mAdapter.notifyDataSetChanged();

            // Once the last photo is gone, the album page shows its empty-state view.
            if (MyAlbumFragment.photoslist.isEmpty()) {
                MyAlbumFragment.no_data_found.setVisibility(View.VISIBLE);
            }


        }


    }


    /**
     * Returns stored fragment instances instead of creating new ones, so the list must be filled
     * before setAdapter. getItemCount is the list size, 2 here.
     */
    public class FragmentAdapter extends FragmentStateAdapter {
        public final List<Fragment> fragments = new ArrayList<>();

        public FragmentAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public final Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getItemCount() {
            return fragments.size();
        }
    }
}
