/*
 * Runs the text editor that either creates a text sticker or edits the current one on the birthday
 * photo frame screen. onCreateView sets up the editor. In edit mode, chosen by the "isEditNot"
 * argument, it first copies the sticker's text colour, background and typeface from the host
 * activity. It then builds a fixed colour palette and attaches a keyboard visibility listener to
 * the activity's content view. The bottom tabs switch between the keyboard, a font list
 * (TextAdapter) and a colour grid (ColorAdapter), and both adapters write straight into the
 * fragment's textColor, backgroundColor, typeface and selectedColorIndex fields. The next button
 * pops the fragment and applies those fields to the edited sticker or to a new sticker added to
 * the activity's llTop, while the back button pops without applying anything.
 */
package com.valrelin.bdayphotocake.photoframe.text;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.bdayphotocake.GeneralValues;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.keyboard.ActivityLifecycleUnregisterCallbacks;
import com.valrelin.bdayphotocake.keyboard.KeyboardVisibilityDetector;
import com.valrelin.bdayphotocake.model.FontModel;
import com.valrelin.bdayphotocake.photoframe.BirthdayPhotoFrameActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.SimpleUnregistrar;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * Keyboard and panel state is driven by the listener registered in onCreateView, and onDestroyView
 * releases that listener again.
 */
public class TextEditorFragment extends Fragment implements View.OnClickListener {
    // UI elements
    public EditText etForText;
    /**
     * The three tab buttons: each click lands in onClick, which shows at most one of the two
     * panels below.
     */
    public LinearLayout ll_keyboard, ll_font, ll_color;
    /**
     * Panels toggled by the font and colour tabs; both are hidden whenever the keyboard appears.
     */
    public RelativeLayout rlFont, rlColor;
    /**
     * rvAssestText lists font previews vertically, and rvnormaltbgText shows the colour palette as
     * an 8-column grid.
     */
    public RecyclerView rvAssestText, rvnormaltbgText;

    // Adapters and data
    public ColorAdapter color_adapter;
    /**
     * Created on the first font tab click and reused on later clicks.
     */
    public TextAdapter text_adapter;
    /**
     * Rebuilt from the string array on every font tab click.
     */
    public ArrayList<FontModel> font_list;

    // State variables
    public static boolean keyboardVisible = false; // Tracks keyboard visibility
    /**
     * onCreateView sets this to white before anything reads it; in background mode next replaces
     * it with black or white.
     */
    public int textColor = 0; // Default text color
    /**
     * A value of 0 also means "no background": the next button forces it to 0 when
     * hasBackgroundColor is false, and a new sticker only gets a background when it is non-zero.
     */
    public int backgroundColor = 0; // Default background color
    public String text; // Text content
    public Typeface typeface = null; // Font style
    public boolean isEditMode = false; // Edit or create mode
    /**
     * Chooses what a palette tap does: colour the rounded background with black or white text, or
     * colour the text itself.
     */
    public boolean hasBackgroundColor = false; // Background color flag
    /**
     * Palette position drawn with the selection ring; on next, position 0 gives black text over a
     * background and any other position gives white.
     */
    public int selectedColorIndex = 0; // Index of selected color
    // Keyboard layout listener and its lifecycle callbacks, released in onDestroyView
    public Unregistrar keyboardUnregistrar;
    /**
     * Kept so onDestroyView can unregister the exact instance it registered with the Application.
     */
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);

        // Clear fullscreen flag
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initialize UI elements
        etForText = view.findViewById(R.id.etForText);
        rlFont = view.findViewById(R.id.rlFont);
        rlColor = view.findViewById(R.id.rlColor);
        rvAssestText = view.findViewById(R.id.rvAssestText);
        ll_keyboard = view.findViewById(R.id.ll_keyboard);
        ll_font = view.findViewById(R.id.ll_font);
        ll_color = view.findViewById(R.id.ll_color);
        rvnormaltbgText = view.findViewById(R.id.rvnormaltbgText);

        // Check if the fragment is in edit mode
        isEditMode = getArguments().getBoolean("isEditNot", false);

        // Set click listeners
        ((FrameLayout) view.findViewById(R.id.top_bar_back_button)).setOnClickListener(this);
        ((FrameLayout) view.findViewById(R.id.top_bar_next_button)).setOnClickListener(this);
        ll_keyboard.setOnClickListener(this);
        ll_font.setOnClickListener(this);
        ll_color.setOnClickListener(this);

        // Set up RecyclerViews
        rvAssestText.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvnormaltbgText.setLayoutManager(new GridLayoutManager(getActivity(), 8, RecyclerView.VERTICAL, false));

        // Set default text color
        textColor = Color.WHITE;

        // Initialize values for edit mode
        if (isEditMode) {
            // In edit mode the activity carries the current sticker's text colour in
            // textColor and its background colour in textBackgroundColor.
            textColor = ((BirthdayPhotoFrameActivity) getActivity()).textColor;
            typeface = ((BirthdayPhotoFrameActivity) getActivity()).typeface;
            backgroundColor = ((BirthdayPhotoFrameActivity) getActivity()).textBackgroundColor;

            // Only a non-zero stored background turns on background mode, so edit mode without a
            // background keeps the palette colouring the text.
            if (backgroundColor != 0) {
                hasBackgroundColor = true;
            }

            etForText.setText(((BirthdayPhotoFrameActivity) getActivity()).stickerText);
            etForText.setTextColor(textColor);
            // Called even when backgroundColor is 0, which gives the rounded drawable a fully
            // transparent fill.
            applyBackgroundColor(backgroundColor);

            if (typeface != null) {
                etForText.setTypeface(typeface);
            }
        }

        // Set up ColorAdapter with color list
        if (color_adapter == null) {
            // The ring starts on the background colour in background mode, otherwise on the text
            // colour. Example: a sticker with background 0 and a given text colour preselects the
            // first palette entry equal to that text colour.
            int preselectedColor = 0;
            if (hasBackgroundColor) {
                preselectedColor = backgroundColor;
            } else {
                preselectedColor = textColor;
            }

            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.parseColor("#FF0000"));
            colors.add(Color.parseColor("#EB5406"));
            colors.add(Color.parseColor("#C34A2C"));
            colors.add(Color.parseColor("#C35817"));
            colors.add(Color.parseColor("#F67280"));
            colors.add(Color.parseColor("#FF4500"));
            colors.add(Color.parseColor("#FD1C03"));
            colors.add(Color.parseColor("#F62817"));
            colors.add(Color.parseColor("#E0FFFF"));
            colors.add(Color.parseColor("#0AFFFF"));
            colors.add(Color.parseColor("#92C7C7"));
            colors.add(Color.parseColor("#66CDAA"));
            colors.add(Color.parseColor("#7FFFD4"));
            colors.add(Color.parseColor("#93FFE8"));
            colors.add(Color.parseColor("#008B8B"));
            colors.add(Color.parseColor("#348781"));
            colors.add(Color.parseColor("#00008B"));
            colors.add(Color.parseColor("#646D7E"));
            colors.add(Color.parseColor("#737CA1"));
            colors.add(Color.parseColor("#728FCE"));
            colors.add(Color.parseColor("#4863A0"));
            colors.add(Color.parseColor("#2B547E"));
            colors.add(Color.parseColor("#36454F"));
            colors.add(Color.parseColor("#00BFFF"));
            colors.add(Color.parseColor("#D16587"));
            colors.add(Color.parseColor("#E238EC"));
            colors.add(Color.parseColor("#6C2DC7"));
            colors.add(Color.parseColor("#F2A2E8"));
            colors.add(Color.parseColor("#6A0DAD"));
            colors.add(Color.parseColor("#7575CF"));
            colors.add(Color.parseColor("#B048B5"));
            colors.add(Color.parseColor("#B3446C"));
            colors.add(Color.parseColor("#FFFF33"));
            colors.add(Color.parseColor("#9ACD32"));
            colors.add(Color.parseColor("#E2F516"));
            colors.add(Color.parseColor("#FFDF00"));
            colors.add(Color.parseColor("#E8A317"));
            colors.add(Color.parseColor("#FFAE42"));
            colors.add(Color.parseColor("#8B8000"));
            colors.add(Color.parseColor("#E8A317"));
            colors.add(Color.parseColor("#7BCCB5"));
            colors.add(Color.parseColor("#43BFC7"));
            colors.add(Color.parseColor("#3CB371"));
            colors.add(Color.parseColor("#34A56F"));
            colors.add(Color.parseColor("#728C00"));
            colors.add(Color.parseColor("#228B22"));
            colors.add(Color.parseColor("#6AA121"));
            colors.add(Color.parseColor("#12AD2B"));
            colors.add(Color.parseColor("#F4A460"));
            colors.add(Color.parseColor("#E3F9A6"));
            colors.add(Color.parseColor("#ECE5B6"));
            colors.add(Color.parseColor("#EAC117"));
            colors.add(Color.parseColor("#F4A460"));
            colors.add(Color.parseColor("#C8B560"));
            colors.add(Color.parseColor("#B5651D"));
            colors.add(Color.parseColor("#EE9A4D"));
            colors.add(Color.parseColor("#EE9A4D"));
            colors.add(Color.parseColor("#CC338B"));
            colors.add(Color.parseColor("#FF77FF"));
            colors.add(Color.parseColor("#8B008B"));
            colors.add(Color.parseColor("#A9A9A9"));
            colors.add(Color.parseColor("#5E7D7E"));
            colors.add(Color.parseColor("#D1D0CE"));
            colors.add(Color.parseColor("#5E7D7E"));
            // The search runs only in edit mode and stops at the first equal entry; Integer is
            // unboxed to int for the == comparison. If nothing matches, selectedColorIndex keeps
            // its earlier value (0 on first creation).
            if (isEditMode) {
                for (int i = 0; i < colors.size(); i++) {
                    if (colors.get(i) == preselectedColor) {
                        selectedColorIndex = i;
                        break;
                    }
                }
            }
            // The adapter holds this list and indexes it directly when binding and when handling
            // taps.
            color_adapter = new ColorAdapter(colors);
        }

        // Apply color adapter to RecyclerView
        rvnormaltbgText.setAdapter(color_adapter);

        // Set up keyboard visibility detection
        final FragmentActivity activity = getActivity();
        // Fails fast before anything is registered, so a missing activity raises a
        // NullPointerException with a named parameter.
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        // The detector works from layout changes to the content view, which need the window to
        // resize when the keyboard opens; the mask test rejects windows set to adjust nothing.
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");
        }

        // The first child of android.R.id.content is the activity's own root layout, whose layout
        // passes the detector watches.
        View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        KeyboardVisibilityDetector listener = new KeyboardVisibilityDetector(contentView, new KeyboardVisibilityEventListener() {
            @Override
            public final void onVisibilityChanged(boolean visible) {
                // Forwards each visibility change to the fragment so panel state and
                // keyboardVisible stay in step.
                onKeyboardVisibilityChanged(visible);
            }
        });
        // Runs on every global layout pass of the activity's root until it is unregistered.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // The callbacks are registered on the Application and tied to the host activity; they and
        // the listener go when this view is destroyed, or with the activity if that comes first.
        keyboardUnregistrar = new SimpleUnregistrar(activity, listener);
        lifecycleCallbacks = new ActivityLifecycleUnregisterCallbacks(activity, keyboardUnregistrar);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Set click listener for EditText
        etForText.setOnClickListener(new NoOpClickListener(this));
        // Opens the keyboard as soon as the editor appears, which in turn hides both panels
        // through the listener.
        showKeyboard();

        return view;
    }

    /**
     * Reloads rounded_edittext on each call, then mutate() gives this field its own drawable
     * state, so the setColor call does not change other users of that resource. The cast needs the
     * resource to be a GradientDrawable shape.
     */
    public final void applyBackgroundColor(int color) {
        etForText.setBackground(getResources().getDrawable(R.drawable.rounded_edittext));
        GradientDrawable gradientDrawable = (GradientDrawable) etForText.getBackground().mutate();
        gradientDrawable.setColor(color);
        gradientDrawable.invalidateSelf();
    }

    /**
     * Uses the focused view's window token; if nothing has focus, a new unattached View stands in
     * so the call still has a view to ask.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Both panels are hidden when the keyboard appears and left as they are when it hides.
     * keyboardVisible is static, so every instance shares it.
     */
    public void onKeyboardVisibilityChanged(boolean visible) {
        if (visible) {
            rlFont.setVisibility(View.GONE);
            rlColor.setVisibility(View.GONE);
        }
        // The font, keyboard, back and next actions read this flag to decide whether to hide or
        // show the keyboard.
        keyboardVisible = visible;
    }

    /**
     * Pops whatever entry is on top of the activity's back stack, so this editor must be that top
     * entry.
     */
    public final void closeFragment() {
        ((BirthdayPhotoFrameActivity) getActivity()).getSupportFragmentManager().popBackStack();
    }

    /**
     * Storing the typeface in the field lets the next button apply it to the sticker later.
     */
    public void applyTypeface(Typeface typeface) {
        this.typeface = typeface;
        etForText.setTypeface(typeface);
    }

    /**
     * Sets both colours to the tapped swatch, then shows black text for position 0 and white text
     * elsewhere. Example: tapping position 3 gives the field a background of colors[3] with white
     * text, and next later sets textColor to WHITE.
     */
    public final void applyColorSelection(int color, int position) {
        backgroundColor = color;
        textColor = color;

        if (position == 0) {
            etForText.setTextColor(Color.BLACK);
        } else {
            etForText.setTextColor(Color.WHITE);
        }

        applyBackgroundColor(backgroundColor);
    }

    /**
     * toggleSoftInput flips the keyboard state, so the keyboard tab calls this only when
     * keyboardVisible is false.
     */
    public final void showKeyboard() {
        etForText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_color:
                rlColor.setVisibility(View.VISIBLE);
                rlFont.setVisibility(View.GONE);
                return;

            case R.id.ll_font:
                rlFont.setVisibility(View.VISIBLE);
                rlColor.setVisibility(View.GONE);
                // Each entry of R.array.fontcategory becomes a FontModel with only its file name
                // set; TextAdapter loads it from assets/fonts/.
                List<String> fontList = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
                font_list = new ArrayList<>();

                for (int i = 0; i < fontList.size(); i++) {
                    FontModel fontModel = new FontModel();
                    fontModel.setFfile(fontList.get(i));
                    font_list.add(fontModel);
                }

                // After the first click the adapter keeps its original list, and later rebuilt
                // font_list objects are not passed to it.
                if (fontList.size() > 0 && text_adapter == null) {
                    text_adapter = new TextAdapter(this, font_list, fontList.size());
                    rvAssestText.setAdapter(text_adapter);
                }

                // Hiding the keyboard keeps it from covering the font panel just shown.
                if (keyboardVisible) {
                    hideKeyboard();
                }
                return;

            case R.id.ll_keyboard:
                if (keyboardVisible) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
                // Both panels close whichever way the keyboard toggles.
                rlFont.setVisibility(View.GONE);
                rlColor.setVisibility(View.GONE);
                return;

            case R.id.top_bar_back_button:
                // The flag is cleared on both exits, the back button and the next button.
                GeneralValues.textfragmentopen = false;
                if (keyboardVisible) {
                    hideKeyboard();
                }
                // Back discards every change, because none of the colour or font fields are copied
                // anywhere.
                closeFragment();
                return;

            case R.id.top_bar_next_button: {
                GeneralValues.textfragmentopen = false;

                if (keyboardVisible) {
                    hideKeyboard();
                }
                // popBackStack is asynchronous, so etForText and the other fields can still be
                // read after this call.
                closeFragment();

                // Without a background, backgroundColor is reset to 0 and the chosen text colour
                // stands. With a background, the text becomes black or white from the palette
                // position, as it was shown while editing.
                if (!hasBackgroundColor) {
                    backgroundColor = 0;
                } else {
                    if (selectedColorIndex == 0) {
                        textColor = Color.BLACK;
                    } else {
                        textColor = Color.WHITE;
                    }
                }

                String stickerText = etForText.getText().toString();
                // Edit mode changes BirthdayPhotoFrameActivity.currentTextSticker in place and
                // does nothing if it is null; the text is replaced only when textColor is
                // non-zero.
                if (isEditMode) {
                    // Update the sticker that is being edited
                    TextStickerView sticker = BirthdayPhotoFrameActivity.currentTextSticker;
                    if (sticker != null) {
                        sticker.setTextColor(textColor);
                        if (typeface != null) {
                            sticker.setTypefaceN(typeface);
                        }
                        sticker.setBackTextColor(backgroundColor);
                        if (textColor != 0) {
                            sticker.setText(stickerText);
                        }
                    }
                    return;
                }

                // Add a new text sticker
                BirthdayPhotoFrameActivity activity = (BirthdayPhotoFrameActivity) getActivity();
                TextStickerView sticker = new TextStickerView(activity);
                sticker.setText(stickerText);
                if (typeface != null) {
                    sticker.setTypefaceN(typeface);
                }
                if (backgroundColor != 0) {
                    sticker.setBackTextColor(backgroundColor);
                }
                if (textColor != 0) {
                    sticker.setTextColor(textColor);
                } else {
                    sticker.setTextColor(Color.WHITE);
                }
                // The activity's current edit is cleared before the new sticker is added and
                // stored as currentTextSticker, so the next edit targets this sticker.
                activity.clearCurrentEdit();
                // The sticker is its own touch listener, so it handles its own touches once added
                // to llTop.
                sticker.setOnTouchListener(sticker);
                activity.llTop.addView(sticker);
                BirthdayPhotoFrameActivity.currentTextSticker = sticker;
                return;
            }
        }
    }

    /**
     * Ignores both the fragment passed in and every click it receives.
     */
    public class NoOpClickListener implements View.OnClickListener {
        public NoOpClickListener(TextEditorFragment fragment) {}

        @Override
        public void onClick(View view) {}
    }

    /**
     * Shows one preview row per font; rows whose position is below total_font load the font from
     * assets/fonts/, and the other rows use the model's name and file path.
     */
    public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<FontModel> list_font;
        public int total_font;
        public int selectedPosition = 0;
        public TextEditorFragment fragment;

        public TextAdapter(TextEditorFragment fragment, List<FontModel> list_font, int total_font) {
            this.fragment = fragment;
            this.list_font = list_font;
            this.total_font = total_font;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(Util.inflate(parent, R.layout.item_text, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // onClick passes the list size as total_font, so every row built there takes the asset
            // branch. Example: 10 fonts give positions 0 to 9, all below 10.
            if (total_font > position) {
                viewHolder.tvOffline.setVisibility(View.VISIBLE);
                // Every row shows the same sample sentence, so the fonts can be compared side by
                // side.
                viewHolder.tvOffline.setText("Wish you Happy Birthday");

                // createFromAsset throws if the font file cannot be loaded; the catch leaves that
                // row in its default typeface.
                try {
                    AssetManager assets = fragment.requireActivity().getAssets();
                    viewHolder.tvOffline.setTypeface(Typeface.createFromAsset(assets, "fonts/" + list_font.get(position).getFfile()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String name = list_font.get(position).getName();
                name = name.replace("_", " ");
                // Drops the first 13 characters and the last 4. Example: a 30-character name keeps
                // characters 13 to 25. Names shorter than 17 characters make substring throw.
                name = name.substring(13, name.length() - 4);

                viewHolder.tvOffline.setText(name);

                if (!new File(list_font.get(position).getFilePath()).exists()) {
                    viewHolder.tvOffline.setTypeface(Typeface.createFromFile(list_font.get(position).getFilePath()));
                }
            }

            // The selected row is tinted with colorAccent and every other row with colorAccent1.
            if (selectedPosition == position) {
                viewHolder.tvOffline.setTextColor(requireActivity().getResources().getColor(R.color.colorAccent));
            } else {
                viewHolder.tvOffline.setTextColor(requireActivity().getResources().getColor(R.color.colorAccent1));
            }

            // The listener captures the position at bind time; notifyDataSetChanged rebinds every
            // row, so the captured positions are refreshed after each tap.
            viewHolder.tvOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (total_font > position) {
                        try {
                            // The highlight moves before the font is loaded, so a load failure
                            // still moves the highlight while the field keeps its previous
                            // typeface.
                            selectedPosition = position;
                            // Inside the inner class this writes the enclosing fragment's typeface
                            // field, which applyTypeface then sets again.
                            typeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/" + list_font.get(position).getFfile());
                            fragment.applyTypeface(typeface);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (new File(list_font.get(position).getFilePath()).exists()) {
                        selectedPosition = position;
                        typeface = Typeface.createFromFile(list_font.get(position).getFilePath());
                        fragment.applyTypeface(typeface);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return list_font.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvOffline;

            public ViewHolder(View view) {
                super(view);
                tvOffline = view.findViewById(R.id.tvOffline);
            }
        }
    }

    /**
     * Reads and writes the enclosing fragment's fields directly, so palette taps change the state
     * that the next button applies.
     */
    public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<Integer> colors;

        public ColorAdapter(ArrayList<Integer> colors) {
            this.colors = colors;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(Util.inflate(parent, R.layout.item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // Rows are recycled, so the unselected branch must hide the ring explicitly.
            if (selectedColorIndex == position) {
                viewHolder.imageViewSelected.setImageResource(R.drawable.selected_cricleborder);
                viewHolder.imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewSelected.setVisibility(View.INVISIBLE);
            }

            ImageView imageView = viewHolder.imageView;
            int color = colors.get(position);
            // Each swatch is an oval sized by R.dimen.threefive in both directions, which makes it
            // a circle.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.setIntrinsicWidth((int) getActivity().getResources().getDimension(R.dimen.threefive));
            shapeDrawable.setIntrinsicHeight((int) getActivity().getResources().getDimension(R.dimen.threefive));
            shapeDrawable.getPaint().setColor(color);
            imageView.setImageDrawable(shapeDrawable);

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (hasBackgroundColor) {
                            // The selected index comes from getAdapterPosition() while the colour
                            // comes from the bound position; the two agree because the list never
                            // changes after creation.
                            selectedColorIndex = viewHolder.getAdapterPosition();
                            applyColorSelection(colors.get(position), viewHolder.getAdapterPosition());
                        } else {
                            // In text mode only the text colour changes, and backgroundColor stays
                            // as it was.
                            selectedColorIndex = viewHolder.getAdapterPosition();
                            textColor = colors.get(position);
                            etForText.setTextColor(textColor);
                        }
                        // Rebinds every swatch so the ring moves to the new selection.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView, imageViewSelected;

            public ViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageView);
                imageViewSelected = view.findViewById(R.id.imageViewSelected);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the listener and lifecycle callbacks created by this view's onCreateView before
        // the view goes; the next onCreateView registers a fresh pair.
        keyboardUnregistrar.unregister();
        getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
