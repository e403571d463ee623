/*
 * Drives HomeActivity and the album, preview and share screens under Robolectric, and checks where
 * each tap leads, mostly by reading the intents that were started. setUp routes media store calls
 * to AlbumMediaStore's in-memory table, and saved() writes a PNG into the app's photo folder and
 * scans it there, so the album reads exactly the rows a test adds. Routing depends on static
 * GeneralValues fields that a test sets before opening the gallery; statics outlive a test, so
 * setUp resets MainActivityRestart. pick() and crop() act as the user on the gallery and crop
 * screens, and the main looper is idled wherever the app posts work.
 */
package com.valrelin.bdayphotocake;

import static com.valrelin.bdayphotocake.TestUtil.solid;
import static com.valrelin.bdayphotocake.TestUtil.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.valrelin.bdayphotocake.background.backgroundchanger.BackgroundChangerActivity;
import com.valrelin.bdayphotocake.background.blend.BlendActivity;
import com.valrelin.bdayphotocake.cutout.BackgroundCutOutActivity;
import com.valrelin.bdayphotocake.cutout.CutOutActivity;
import com.valrelin.bdayphotocake.photoframe.BirthdayPhotoFrameActivity;
import com.valrelin.bdayphotocake.template.TemplateMakerActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Flow B from HomeActivity: bottom tabs, exit dialog, routing of picked photos, My Album, preview, share. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    @Rule
    public StorageRule storage = new StorageRule();

    @Before
    public void setUp() {
        // Registered under the media store's authority, so the app's queries and deletes reach the
        // in-memory table, which onCreate builds anew for each test.
        Robolectric.setupContentProvider(AlbumMediaStore.class, "media");
        // one external storage, as on a device (Robolectric keeps the public folders apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        GeneralValues.MainActivityRestart = false;
    }

    /**
     * setup() runs create, start and resume. Idling the main looper then runs the work those steps
     * posted before the test reads any view.
     */
    static ActivityController<HomeActivity> homeController() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static HomeActivity startHome() {
        return homeController().get();
    }

    /** A photo an editor saved to Pictures/RealBdayPhotoFrame, scanned at dateAdded. */
    static File saved(String name, int width, long dateAdded) throws IOException {
        // The width lets tests tell photos apart. dateAdded sets the album order, newest first.
        File file = writePng(solid(width, 100, Color.BLUE), new File(GeneralValues.GetPhoto(), name));
        AlbumMediaStore.scan(file, dateAdded);
        return file;
    }

    /** The user picks {@code photo} in the gallery that a list opened. */
    static void pick(Activity home, File photo) {
        // The screen must already have started a pick request. Its result carries the photo as a
        // file URI.
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Runs the crop screen the app started and presses its done button; returns its result. */
    static Intent crop(ShadowActivity.IntentForResult request) {
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        // The crop screen's toolbar is the content view's first child, then that child's first
        // child. Each Button found in it is clicked.
        ViewGroup toolbar = (ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Button) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static int color(ImageView image) {
        // Tab icons must be GradientDrawables, and their fill color shows which tab is selected.
        return ((GradientDrawable) image.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void bottomTabsSwitchPagesAndHighlightTheSelectedOne() {
        HomeActivity home = startHome();
        // Starting home must show no dialog, such as a consent form.
        assertNull("no consent form with the ad stand-ins", ShadowDialog.getLatestDialog());
        int red = home.getColor(R.color.color_FD1F41);
        assertEquals(red, color(home.img_birthday));

        // Tapping My Album moves the pager to page 1, tints its icon and shows its label. The
        // other tab loses its tint, label and background.
        home.findViewById(R.id.ll_myalbum).performClick();
        assertEquals(1, home.viewpager.getCurrentItem());
        assertEquals(red, color(home.img_myalbum));
        assertFalse(red == color(home.img_birthday));
        assertEquals(View.VISIBLE, home.txt_myalbum.getVisibility());
        assertEquals(View.GONE, home.txt_birthday.getVisibility());
        assertNull(home.ll_birthday_back.getBackground());

        home.findViewById(R.id.ll_birthday).performClick();
        assertEquals(0, home.viewpager.getCurrentItem());
        assertEquals(red, color(home.img_birthday));
        assertEquals(View.GONE, home.txt_myalbum.getVisibility());
        assertNull(home.ll_myalbum_back.getBackground());
    }

    @Test
    public void backAsksToLeave_rateOpensThisAppsStorePage_laterLeaves() {
        HomeActivity home = startHome();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Rate opens a VIEW intent for this app's store page and leaves the activity running.
        dialog.findViewById(R.id.btn_rate_as).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valrelin.bdayphotocake", store.getDataString());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeFragmentTabsCarryTheirNamesAndTintTheSelectedOne() {
        HomeActivity home = startHome();
        TabLayout tabs = home.findViewById(R.id.tabs_my_profile);
        int red = home.getColor(R.color.color_FD1F41);
        int grey = home.getColor(R.color.text_color_black_trans);
        String[] names = {"Frame", "Template", "Background"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.txt_tab_item)).getText().toString());
        }
        assertEquals(red, ((TextView) tabs.getTabAt(0).getCustomView()).getCurrentTextColor());

        // Idling after select lets any posted tab updates finish before the colors are read.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(grey, ((TextView) tabs.getTabAt(0).getCustomView()).getCurrentTextColor());
        assertEquals(red, ((TextView) tabs.getTabAt(2).getCustomView()).getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP), ((ImageView) home.findViewById(R.id.img_background)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(grey, PorterDuff.Mode.SRC_ATOP), ((ImageView) home.findViewById(R.id.img_frame)).getColorFilter());
        // The home fragment's own ViewPager2, a sibling of the tabs, follows the selected tab.
        assertEquals(2, ((ViewPager2) ((View) tabs.getParent()).findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void templateAndBackgroundCutOutPicksGoThroughTheirCutOutScreens() throws IOException {
        HomeActivity home = startHome();
        File photo = writePng(solid(300, 200, Color.GREEN), new File(home.getCacheDir(), "pick.png"));

        // Fragment_position 0 sends a pick to CutOutActivity with request code 100, and an OK from
        // there starts TemplateMakerActivity.
        GeneralValues.Fragment_position = 0;
        HomeActivity.easyImage.openGallery(home);
        pick(home, photo);
        ShadowActivity.IntentForResult cutOut = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(100, cutOut.requestCode);
        assertEquals(CutOutActivity.class.getName(), cutOut.intent.getComponent().getClassName());
        assertTrue(new File(cutOut.intent.getData().getPath()).length() > 0);
        shadowOf(home).receiveResult(cutOut.intent, Activity.RESULT_OK, new Intent());
        assertEquals(TemplateMakerActivity.class.getName(), started(home));

        GeneralValues.Fragment_position = 2;
        // Position 2 with Cut_Crop 1 goes to BackgroundCutOutActivity with code 200 and passes the
        // pick as a file: URI string in imageUri.
        GeneralValues.Cut_Crop = 1;
        HomeActivity.easyImage.openGallery(home);
        pick(home, photo);
        ShadowActivity.IntentForResult backgroundCutOut = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(200, backgroundCutOut.requestCode);
        assertEquals(BackgroundCutOutActivity.class.getName(), backgroundCutOut.intent.getComponent().getClassName());
        assertTrue(backgroundCutOut.intent.getStringExtra("imageUri").startsWith("file:"));
        // The cut-out result's imageUri is passed on unchanged to BackgroundChangerActivity.
        shadowOf(home).receiveResult(backgroundCutOut.intent, Activity.RESULT_OK, new Intent().putExtra("imageUri", "cutcutimage.png"));
        Intent changer = shadowOf(home).getNextStartedActivity();
        assertEquals(BackgroundChangerActivity.class.getName(), changer.getComponent().getClassName());
        assertEquals("cutcutimage.png", changer.getStringExtra("imageUri"));
    }

    @Test
    public void frameAndBackgroundCropPicksAreCroppedFirst() throws IOException {
        HomeActivity home = startHome();
        File photo = writePng(solid(300, 200, Color.GREEN), new File(home.getCacheDir(), "pick.png"));

        // Position 1 sends the pick through the crop screen and then opens
        // BirthdayPhotoFrameActivity.
        GeneralValues.Fragment_position = 1;
        HomeActivity.easyImage.openGallery(home);
        pick(home, photo);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, crop(request));
        assertEquals(BirthdayPhotoFrameActivity.class.getName(), started(home));
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap stored under CropBitmap has the picked photo's width of 300.
        assertEquals(300, MyApplication.Bitmap.get("CropBitmap").getWidth());

        GeneralValues.Fragment_position = 2;
        // Position 2 with Cut_Crop 2 crops first, then opens BlendActivity with the crop output
        // URI as imageUri.
        GeneralValues.Cut_Crop = 2;
        HomeActivity.easyImage.openGallery(home);
        pick(home, photo);
        request = shadowOf(home).getNextStartedActivityForResult();
        Intent cropped = crop(request);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, cropped);
        Intent blend = shadowOf(home).getNextStartedActivity();
        assertEquals(BlendActivity.class.getName(), blend.getComponent().getClassName());
        assertEquals(UCrop.getOutput(cropped).toString(), blend.getStringExtra("imageUri"));
    }

    static RecyclerView album(HomeActivity home) {
        home.findViewById(R.id.ll_myalbum).performClick();
        RecyclerView list = home.findViewById(R.id.mRecycleview);
        // Waits until the adapter is set and every row is laid out, so a view holder exists for
        // each position.
        TestUtil.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    static String path(RecyclerView list, int position) {
        return ((MyAlbumFragment.MediaAdapter) list.getAdapter()).video_List.get(position).Data;
    }

    @Test
    public void albumListsSavedPhotosNewestFirst_tapOpensPreviewThere() throws IOException {
        File older = saved("a.png", 200, 1000);
        File newer = saved("b.png", 100, 2000);
        HomeActivity home = startHome();
        RecyclerView list = album(home);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row scanned at 2000 comes before the one scanned at 1000.
        assertEquals(newer.getPath(), path(list, 0));
        assertEquals(older.getPath(), path(list, 1));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_video_thumb).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
    }

    @Test
    public void albumDeletesAfterAsking_sharesAnImage_reloadsAfterAnEditorSaved() throws IOException {
        File older = saved("a.png", 200, 1000);
        File newer = saved("b.png", 100, 2000);
        ActivityController<HomeActivity> controller = homeController();
        HomeActivity home = controller.get();
        RecyclerView list = album(home);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_share).performClick();
        // Share wraps a SEND intent in a chooser, found under EXTRA_INTENT, with the row's file as
        // its stream.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("RealBdayPhotoFrame/b.png"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        // Delete asks first: No keeps the file, and Yes removes both the file and the row, which
        // leaves the older photo at index 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(newer.exists());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(older.getPath(), path(list, 0));

        File latest = saved("c.png", 150, 3000);
        // With the restart flag set, bringing home back to the front reloads the album and clears
        // the flag, and the newest photo comes first.
        GeneralValues.MainActivityRestart = true;
        controller.pause().stop().restart().start().resume();
        TestUtil.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(latest.getPath(), path(list, 0));
        assertFalse(GeneralValues.MainActivityRestart);
    }

    @Test
    public void photoTheSystemMustDeleteIsDroppedWhenItConfirms() throws IOException {
        saved("a.png", 200, 1000);
        File newer = saved("b.png", 100, 2000);
        HomeActivity home = startHome();
        RecyclerView list = album(home);
        // From here on, deleting a row throws SecurityException, as it does for files the app may
        // not delete.
        AlbumMediaStore.denyDelete = true;

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // The app then asks the system to confirm through an IntentSender with request code 300,
        // and keeps the row until the answer comes.
        assertEquals(300, shadowOf(home).getLastIntentSenderRequest().requestCode);
        assertEquals(2, list.getAdapter().getItemCount());

        // An OK result for code 300 drops the row that the confirmation was for.
        home.onActivityResult(300, Activity.RESULT_OK, null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(newer.getPath().equals(path(list, 0)));
    }

    static void install(String packageName) {
        // Registers the package with the shadow package manager, so the app's lookup of that share
        // target succeeds.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void previewPagesThePhotosAndSharesTheOneShown() throws IOException {
        saved("a.png", 200, 1000);
        saved("b.png", 100, 2000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("position", 1);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        TestUtil.idleUntil(() -> pager.getAdapter() != null);
        // Position 1 opens on the second of the two photos, which is the older one.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        preview.findViewById(R.id.ll_whatsapp).performClick();
        // Sharing to a package that is not installed shows this toast and starts nothing.
        assertEquals("Application not found!!!", ShadowToast.getTextOfLatestToast());
        install("com.instagram.android");
        preview.findViewById(R.id.ll_instagram).performClick();
        Intent instagram = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        // The targeted intent carries the photo on the shown page. That is a.png, because the
        // newest photo, b.png, is page 0.
        assertTrue(instagram.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a.png"));

        pager.setCurrentItem(0);
        preview.findViewById(R.id.ll_other).performClick();
        Intent other = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(other.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/b.png"));

        preview.findViewById(R.id.top_bar_home_button).performClick();
        assertEquals(HomeActivity.class.getName(), started(preview));
    }

    @Test
    public void previewSharesNothingWithoutPhotos_andTheShownOneForAPositionPastTheList() throws IOException {
        install("com.instagram.android");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("position", 5);
        PreviewActivity empty = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // idleUntil returns whether its condition came true. An empty album still gives a non-null
        // list.
        assertTrue(TestUtil.idleUntil(() -> empty.photoslist != null));
        empty.findViewById(R.id.ll_instagram).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());

        saved("a.png", 200, 1000);
        saved("b.png", 100, 2000);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        assertTrue(TestUtil.idleUntil(() -> pager.getAdapter() != null));
        // A position of 5 on a two-photo list lands on the last page, 1, and shares that page's
        // photo.
        assertEquals(1, pager.getCurrentItem());
        preview.findViewById(R.id.ll_instagram).performClick();
        assertTrue(shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a.png"));
    }

    @Test
    public void shareShowsTheSavedPictureAtItsSizeAndSharesItsFile() throws IOException {
        // The file is written but not scanned. ShareActivity reads its path from the filepath
        // extra and its picture from the ShareBitmap entry.
        File file = writePng(solid(120, 90, Color.MAGENTA), new File(GeneralValues.GetPhoto(), "s.png"));
        Bitmap shareBitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        MyApplication.Bitmap.put("ShareBitmap", shareBitmap);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("filepath", file.getPath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The picture area takes the bitmap's size of 120x90 pixels.
        assertEquals(120, share.llTop.getLayoutParams().width);
        assertEquals(90, share.llTop.getLayoutParams().height);
        assertEquals(shareBitmap, ((BitmapDrawable) share.imgFrame.getDrawable()).getBitmap());
        LinearLayout banner = share.findViewById(R.id.ll_banner_adview);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        share.findViewById(R.id.ll_messenger).performClick();
        assertEquals("Application not found!!!", ShadowToast.getTextOfLatestToast());
        install("com.whatsapp");
        share.findViewById(R.id.ll_whatsapp).performClick();
        Intent whatsapp = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("image/*", whatsapp.getType());
        assertTrue(whatsapp.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/s.png"));
        // The targeted share also carries text that ends with this app's store id.
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.valrelin.bdayphotocake"));

        share.findViewById(R.id.top_bar_home_button).performClick();
        assertEquals(HomeActivity.class.getName(), started(share));
        share.findViewById(R.id.top_bar_back_button).performClick();
        assertTrue(share.isFinishing());
    }
}
