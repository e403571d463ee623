/*
 * Shows a home screen with three swipeable pages, Frame, Template and Background, under a tab
 * strip. onViewCreated finds the views and fills a FragmentStateAdapter with the three page
 * fragments. It then links the TabLayout and ViewPager2 through a TabLayoutMediator, which builds
 * each tab from the tab_item layout and takes the label by position. A tab listener recolours the
 * selected tab's label and tints the one matching header icon with the accent colour, leaving the
 * other two in the faded colour.
 */
package com.valrelin.bdayphotocake;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.valrelin.bdayphotocake.background.BackgrondFragment;
import com.valrelin.bdayphotocake.photoframe.FrameFragment;
import com.valrelin.bdayphotocake.template.TemplateFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    ViewPager2 viewpager;
    /**
     * These are fields so the tab listener, which runs after onViewCreated returns, can still
     * recolour the three icons; they are assigned in onViewCreated.
     */
    ImageView img_template,img_frame,img_background;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewpager = view.findViewById(R.id.viewpager);
        TabLayout t_tab = view.findViewById(R.id.tabs_my_profile);

        img_template = view.findViewById(R.id.img_template);
        img_frame = view.findViewById(R.id.img_frame);
        img_background = view.findViewById(R.id.img_background);

        // Tab labels are read by position in onConfigureTab. Their order and count must match the
        // pages added below, or a label lands on the wrong page or get(position) throws for a
        // missing index.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("Frame");
        arrayList.add("Template");
        arrayList.add("Background");

        // The adapter is built on this fragment, so the pages live in its child fragment manager
        // and follow this fragment's view rather than the activity.
        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this);
        // Pages are added before setAdapter so the pager reads a count of three straight away;
        // adding them later would need the adapter notified of the change. Position 0 is the frame
        // page, 1 template, 2 background.
        viewPagerFragmentAdapter.arrayList.add(new FrameFragment());
        viewPagerFragmentAdapter.arrayList.add(new TemplateFragment());
        viewPagerFragmentAdapter.arrayList.add(new BackgrondFragment());
        viewpager.setAdapter(viewPagerFragmentAdapter);

        t_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                // Tabs without a custom view are skipped entirely, which also leaves the three
                // icons unchanged.
                if (view != null) {
                    TextView txt_tab_item = view.findViewById(R.id.txt_tab_item);
                    txt_tab_item.setTextColor(getResources().getColor(R.color.color_FD1F41));

                    // Position 0 is the Frame page, so img_frame gets the accent while the other
                    // two fade. Position 1 lights img_template, and any other position, here 2,
                    // lights img_background.
                    if (tab.getPosition() == 0) {
                        img_template.setColorFilter(getResources().getColor(R.color.text_color_black_trans));
                        img_frame.setColorFilter(getResources().getColor(R.color.color_FD1F41));
                        img_background.setColorFilter(getResources().getColor(R.color.text_color_black_trans));
                    }else if (tab.getPosition() == 1) {
                        img_template.setColorFilter(getResources().getColor(R.color.color_FD1F41));
                        img_frame.setColorFilter(getResources().getColor(R.color.text_color_black_trans));
                        img_background.setColorFilter(getResources().getColor(R.color.text_color_black_trans));
                    }else {
                        img_template.setColorFilter(getResources().getColor(R.color.text_color_black_trans));
                        img_frame.setColorFilter(getResources().getColor(R.color.text_color_black_trans));
                        img_background.setColorFilter(getResources().getColor(R.color.color_FD1F41));
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tab_lbl = view.findViewById(R.id.txt_tab_item);
                    // Only the label is reset here; the icons are recoloured as a set by the next
                    // onTabSelected.
                    tab_lbl.setTextColor(getResources().getColor(R.color.text_color_black_trans));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // The two true flags make the mediator rebuild the tabs when the adapter's data changes
        // and scroll smoothly when a tab is tapped. attach comes after setAdapter because it reads
        // the pager's adapter.
        new TabLayoutMediator(t_tab, viewpager, true, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public final void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // A null parent is passed because the tab, not a view group, takes the view
                // through setCustomView.
                @SuppressLint("InflateParams") View customView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_item, null, false);
                TextView txt_tab_item = customView.findViewById(R.id.txt_tab_item);
                txt_tab_item.setText(arrayList.get(position));
                tab.setCustomView(customView);
            }
        }).attach();

    }

    /**
     * Serves pages from a list the caller fills. createFragment hands back the instance stored at
     * that position, and the page count is the list size.
     */
    public class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        public final List<Fragment> arrayList = new ArrayList<>();

        public ViewPagerFragmentAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public final Fragment createFragment(int position) {
            return this.arrayList.get(position);
        }

        @Override
        public final int getItemCount() {
            return this.arrayList.size();
        }
    }
}
