/*
 * Runs a full-screen editor where the user types sticker text and picks its font, its text color
 * and optionally a background color, then builds a new text sticker on the host
 * BirthdayPhotoFrameActivity or updates its current one. onCreateView reads the edit flag, copies
 * the host's sticker state in edit mode, fills the color grid and registers a keyboard visibility
 * listener that onDestroyView releases again. Clicks on the toolbar buttons run through onClick,
 * which toggles the keyboard, font and color panels. The two inner adapters write their choices
 * back into the fragment's textColor, backgroundColor, typeface and selectedColorIndex fields,
 * which the next button reads when it applies the result.
 */
package com.valrelin.bdayphotocake.cutout.text;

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
import com.valrelin.bdayphotocake.cutout.BirthdayPhotoFrameActivity;
import com.valrelin.bdayphotocake.keyboard.ActivityLifecycleUnregisterCallbacks;
import com.valrelin.bdayphotocake.keyboard.KeyboardVisibilityDetector;
import com.valrelin.bdayphotocake.model.FontModel;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.SimpleUnregistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextEditorFragment extends Fragment implements View.OnClickListener {

    /**
     * Font chosen for the text; null means the EditText and the sticker keep their default
     * typeface.
     */
    public Typeface typeface = null;

    public EditText etForText;
    public RelativeLayout rlFont, rlColor;
    public RecyclerView rvAssestText, rvnormaltbgText;

    /**
     * Zero in backgroundColor means no background; the next button and the sticker code test
     * against zero for this.
     */
    public int textColor = 0, backgroundColor = 0;
    public String currentText;
    public boolean isEditing = false;
    public LinearLayout ll_keyboard, ll_font, ll_color;
    /**
     * Static, so the value is shared by every instance of this fragment and outlives any one of
     * them; onKeyboardVisibilityChanged keeps it current and the toolbar handlers read it.
     */
    public static boolean isKeyboardVisible = false;
    /**
     * Decides what a palette tap changes. It is set only in edit mode, when the host already has a
     * nonzero background color.
     */
    public boolean hasBackgroundColor = false;
    /**
     * Palette row that shows the selection ring. It is also read on confirm to pick black or white
     * text in background mode.
     */
    public int selectedColorIndex = 0;
    public ColorAdapter color_adapter;
    public TextAdapter text_adapter;
    public ArrayList<FontModel> font_list;
    SimpleUnregistrar keyboardUnregistrar;
    ActivityLifecycleUnregisterCallbacks keyboardCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        etForText = (EditText) view.findViewById(R.id.etForText);
        rlFont = (RelativeLayout) view.findViewById(R.id.rlFont);
        rlColor = (RelativeLayout) view.findViewById(R.id.rlColor);
        rvAssestText = (RecyclerView) view.findViewById(R.id.rvAssestText);
        ll_keyboard = (LinearLayout) view.findViewById(R.id.ll_keyboard);
        ll_font = (LinearLayout) view.findViewById(R.id.ll_font);
        ll_color = (LinearLayout) view.findViewById(R.id.ll_color);
        rvnormaltbgText = (RecyclerView) view.findViewById(R.id.rvnormaltbgText);

        // getArguments() must be non-null here; callers have to pass a bundle, and a missing
        // "isEditNot" key means a new sticker.
        isEditing = getArguments().getBoolean("isEditNot", false);


        FrameLayout topBar_back_button = view.findViewById(R.id.top_bar_back_button);
        topBar_back_button.setOnClickListener(this);

        FrameLayout top_bar_next_button = view.findViewById(R.id.top_bar_next_button);
        top_bar_next_button.setOnClickListener(this);

        ll_keyboard.setOnClickListener(this);
        ll_font.setOnClickListener(this);
        ll_color.setOnClickListener(this);

        rvAssestText.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Eight columns, so the 64 swatches added below fill eight rows of eight.
        rvnormaltbgText.setLayoutManager(new GridLayoutManager(getActivity(), 8, LinearLayoutManager.VERTICAL, false));

        // White is the default for a new sticker; edit mode overwrites it from the host just
        // below.
        textColor = Color.WHITE;
        if (isEditing) {

            // In edit mode the state comes from the host activity. The text color is read from
            // textColor and the background from textBackgroundColor. A nonzero background switches
            // the palette into background mode.
            textColor = ((BirthdayPhotoFrameActivity) getActivity()).textColor;
            typeface = ((BirthdayPhotoFrameActivity) getActivity()).fontTypeface;
            backgroundColor = ((BirthdayPhotoFrameActivity) getActivity()).textBackgroundColor;

            if (backgroundColor != 0) {
                hasBackgroundColor = true;
            }

            etForText.setText(((BirthdayPhotoFrameActivity) getActivity()).stickerText);
            etForText.setTextColor(textColor);
            // Runs in both cases, so the rounded background is applied even when the stored
            // background is zero.
            applyBackgroundColor(backgroundColor);

            if (typeface != null)
                etForText.setTypeface(typeface);
        }


        // The palette is built only once per fragment instance, and the adapter is reused if the
        // view is created again.
        if (color_adapter == null) {
            // In background mode the ring marks the background color, otherwise the text color.
            int selected = hasBackgroundColor ? backgroundColor : textColor;

            ArrayList<Integer> ccolor = new ArrayList<>();

            ccolor.add(Color.parseColor("#FF0000")); // Red
            ccolor.add(Color.parseColor("#EB5406")); // Red
            ccolor.add(Color.parseColor("#C34A2C")); // Chestnut
            ccolor.add(Color.parseColor("#C35817")); // Cinnamon
            ccolor.add(Color.parseColor("#F67280"));
            ccolor.add(Color.parseColor("#FF4500")); // Orangered
            ccolor.add(Color.parseColor("#FD1C03")); //Scarlet
            ccolor.add(Color.parseColor("#F62817")); // Rojo

            ccolor.add(Color.parseColor("#E0FFFF")); // Lightcyan

            ccolor.add(Color.parseColor("#0AFFFF")); // Skyish
            ccolor.add(Color.parseColor("#92C7C7")); // Bluish
            ccolor.add(Color.parseColor("#66CDAA")); // Mediumaquamarine
            ccolor.add(Color.parseColor("#7FFFD4")); // Aquamarine
            ccolor.add(Color.parseColor("#93FFE8")); // Light blue green
            ccolor.add(Color.parseColor("#008B8B")); // Bluish
            ccolor.add(Color.parseColor("#348781")); // Bluish
            ccolor.add(Color.parseColor("#00008B")); // Darkblue
            ccolor.add(Color.parseColor("#646D7E")); //Blue
            ccolor.add(Color.parseColor("#737CA1")); // Blue
            ccolor.add(Color.parseColor("#728FCE")); // Cornflowerblue
            ccolor.add(Color.parseColor("#4863A0")); // Bluish
            ccolor.add(Color.parseColor("#2B547E")); // Bluish
            ccolor.add(Color.parseColor("#36454F")); // Charcoal gray
            ccolor.add(Color.parseColor("#00BFFF")); // Deepskyblue
            ccolor.add(Color.parseColor("#D16587")); // Violet red
            ccolor.add(Color.parseColor("#E238EC")); // Purple orchid
            ccolor.add(Color.parseColor("#6C2DC7")); // Purple
            ccolor.add(Color.parseColor("#F2A2E8"));
            ccolor.add(Color.parseColor("#6A0DAD")); // Purple
            ccolor.add(Color.parseColor("#7575CF")); // Purpleblue
            ccolor.add(Color.parseColor("#B048B5")); // Purple
            ccolor.add(Color.parseColor("#B3446C")); // Red
            ccolor.add(Color.parseColor("#FFFF33")); // Yellow
            ccolor.add(Color.parseColor("#9ACD32")); // Yellowgreen
            ccolor.add(Color.parseColor("#E2F516")); // Ligt green yellow
            ccolor.add(Color.parseColor("#FFDF00")); // Yellow
            ccolor.add(Color.parseColor("#E8A317")); // Yellow
            ccolor.add(Color.parseColor("#FFAE42")); // Goldyellow
            ccolor.add(Color.parseColor("#8B8000"));
            ccolor.add(Color.parseColor("#E8A317")); // Yellow
            ccolor.add(Color.parseColor("#7BCCB5")); // Turquoise
            ccolor.add(Color.parseColor("#43BFC7")); // Bluish
            ccolor.add(Color.parseColor("#3CB371")); // Green
            ccolor.add(Color.parseColor("#34A56F")); // Green
            ccolor.add(Color.parseColor("#728C00")); // Green yellow
            ccolor.add(Color.parseColor("#228B22")); // Green
            ccolor.add(Color.parseColor("#6AA121")); // Green
            ccolor.add(Color.parseColor("#12AD2B"));
            ccolor.add(Color.parseColor("#F4A460")); // Brown
            ccolor.add(Color.parseColor("#E3F9A6")); // Light green cream
            ccolor.add(Color.parseColor("#ECE5B6"));
            ccolor.add(Color.parseColor("#EAC117"));
            ccolor.add(Color.parseColor("#F4A460"));
            ccolor.add(Color.parseColor("#C8B560")); // Khakigold
            ccolor.add(Color.parseColor("#B5651D")); // Brown
            ccolor.add(Color.parseColor("#EE9A4D"));
            ccolor.add(Color.parseColor("#EE9A4D"));
            ccolor.add(Color.parseColor("#CC338B")); // Violet
            ccolor.add(Color.parseColor("#FF77FF")); // Fadedviolet
            ccolor.add(Color.parseColor("#8B008B")); // Violet
            ccolor.add(Color.parseColor("#A9A9A9")); // Gray
            ccolor.add(Color.parseColor("#5E7D7E")); // Gray
            ccolor.add(Color.parseColor("#D1D0CE")); // Gray
            ccolor.add(Color.parseColor("#5E7D7E")); // Gray


            // Finds the first entry equal to the stored color, so a color listed twice maps to its
            // earlier row. If nothing matches, for example white text on no background,
            // selectedColorIndex stays 0 and the first swatch is ringed.
            if (isEditing)
                for (int i = 0; i < ccolor.size(); i++) {
                    if (ccolor.get(i) == selected) {
                        selectedColorIndex = i;
                        break;
                    }
                }
            color_adapter = new ColorAdapter(ccolor);
        }
        rvnormaltbgText.setAdapter(color_adapter);


        /**
         * Register an event listener to keep track of keyboard
         * show and hide
         */
        final FragmentActivity activity = getActivity();
        // getActivity() has already been called above, so this check only guards the listener
        // setup that follows.
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        // check if the activity has been configured to not adjust for the IME/keyboard
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");
        }
        /**
         * The listener watches the layout of the activity's content view.
         * The activity lifecycle callbacks hold an unregistrar for it; onDestroyView releases both.*/
        View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        KeyboardVisibilityDetector listener = new KeyboardVisibilityDetector(contentView, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                onKeyboardVisibilityChanged(isOpen);
            }
        });
        // The detector gets both the content view and a listener callback; it is added as a global
        // layout listener, so it runs on every layout pass of that view.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        keyboardUnregistrar = new SimpleUnregistrar(activity, listener);
        keyboardCallbacks = new ActivityLifecycleUnregisterCallbacks(activity, keyboardUnregistrar);
        activity.getApplication().registerActivityLifecycleCallbacks(keyboardCallbacks);


        // A listener whose constructor and onClick both do nothing, so a tap on the text field
        // starts no extra action.
        etForText.setOnClickListener(new EmptyClickListener(this));

        // Opens the keyboard at once so the user can type immediately; the panel listener later
        // hides the font and color panels when it opens.
        showKeyboard();
        return view;
    }

    /**
     * No-op click handler; the fragment passed to the constructor is not kept.
     */
    public class EmptyClickListener implements View.OnClickListener {
        public EmptyClickListener(TextEditorFragment fragment) {
        }

        @Override
        public void onClick(View v) {
        }
    }


    /**
     * Inflates the rounded drawable again on each call and mutates it before setColor, so the
     * color change stays on this EditText's copy and does not reach other users of the same
     * resource.
     */
    public final void applyBackgroundColor(int colorCode) {
        etForText.setBackground(getResources().getDrawable(R.drawable.rounded_edittext));
        ((GradientDrawable) etForText.getBackground().mutate()).setColor(colorCode);
        ((GradientDrawable) etForText.getBackground().mutate()).invalidateSelf();
    }

    /**
     * Closes the keyboard for whichever view holds focus. If none does, it falls back to a new
     * unattached view so the token lookup never runs on null.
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
     * Focuses etForText first so the keyboard has a target. SHOW_FORCED toggles the keyboard
     * rather than just showing it, which is why callers check isKeyboardVisible before calling
     * this.
     */
    public final void showKeyboard() {

        etForText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Callback called when the state of the keyboard changes
     * @param isShowing  True if keyboard shows false otherwise
     */
    public void onKeyboardVisibilityChanged(boolean isShowing) {
        // Only the opening of the keyboard changes the panels; when the keyboard closes, the
        // panels keep whatever visibility they had.
        if (isShowing) {
            rlFont.setVisibility(View.GONE);
            rlColor.setVisibility(View.GONE);
        }
        isKeyboardVisible = isShowing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // requireActivity() throws if the fragment is already detached. keyboardCallbacks and
        // keyboardUnregistrar must have been set, which onCreateView does on every successful run.
        requireActivity().getApplication().unregisterActivityLifecycleCallbacks(keyboardCallbacks);
        keyboardUnregistrar.unregister();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    /**
     * Pops the fragment back stack of the host, which has to be a BirthdayPhotoFrameActivity, so
     * this fragment closes.
     */
    public final void dismissFragment() {

        ((BirthdayPhotoFrameActivity) getActivity()).getSupportFragmentManager().popBackStack();

    }

    /**
     * Circular swatch grid. Each swatch is an oval ShapeDrawable in the stored color, and the ring
     * is shown only on the selectedColorIndex row.
     */
    public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<Integer> colors;


        public ColorAdapter(ArrayList<Integer> colors) {
            this.colors = colors;
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Every row is rebound after a tap through notifyDataSetChanged, so this comparison is
            // enough to move the ring.
            if (selectedColorIndex == position) {
                viewHolder.imageViewSelected.setImageResource(R.drawable.selected_cricleborder);
                viewHolder.imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageViewSelected.setVisibility(View.INVISIBLE);
            }

            // Sized to the threefive dimension in both directions, so each swatch is a circle of
            // equal width and height.
            ShapeDrawable swatch = new ShapeDrawable(new OvalShape());
            swatch.setIntrinsicWidth((int) getActivity().getResources().getDimension(R.dimen.threefive));
            swatch.setIntrinsicHeight((int) getActivity().getResources().getDimension(R.dimen.threefive));
            swatch.getPaint().setColor(colors.get(position));
            viewHolder.imageView.setImageDrawable(swatch);


            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Both branches set selectedColorIndex from the holder's current adapter
                        // position. In background mode the tapped color becomes the background;
                        // otherwise it becomes the text color at once.
                        if (hasBackgroundColor) {
                            selectedColorIndex = viewHolder.getAdapterPosition();
                            applyTextColor(colors.get(position), viewHolder.getAdapterPosition());
                        } else {
                            selectedColorIndex = viewHolder.getAdapterPosition();
                            textColor = colors.get(position);
                            etForText.setTextColor(textColor);
                        }

                        // Rebinds all rows so the old ring is hidden and the new one shown.
                        notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(Util.inflate(parent, R.layout.item_color, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView, imageViewSelected;

            public ViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                imageViewSelected = (ImageView) view.findViewById(R.id.imageViewSelected);
            }
        }

    }

    /**
     * Background mode: colorCode becomes the background and is also stored in textColor, while the
     * text shown is black only for row 0 and white for every other row. For example, tapping row 5
     * paints that color behind white text; on confirm, the next button sets textColor to white
     * again from selectedColorIndex.
     */
    public final void applyTextColor(int colorCode, int position) {
        backgroundColor = colorCode;
        textColor = colorCode;
        if (position == 0) {
            etForText.setTextColor(Color.BLACK);
        } else {
            etForText.setTextColor(Color.WHITE);
        }
        applyBackgroundColor(colorCode);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.top_bar_back_button:
                // Clears the shared flag that marks the text editor as open before closing it.
                GeneralValues.textfragmentopen = false;
                if (isKeyboardVisible) {
                    hideKeyboard();
                }
                dismissFragment();
                break;


            case R.id.top_bar_next_button:
                GeneralValues.textfragmentopen = false;
                if (isKeyboardVisible) {
                    hideKeyboard();
                }
                // popBackStack is asynchronous, so the fields and etForText read below are still
                // usable after this call.
                dismissFragment();

                // Without background mode, any stored background is dropped. With it, the text
                // color is derived from the ring position, with black only for row 0, in the same
                // way applyTextColor chose it.
                if (!hasBackgroundColor) {
                    backgroundColor = 0;
                } else {

                    if (selectedColorIndex == 0) {
                        textColor = Color.BLACK;
                    } else {
                        textColor = Color.WHITE;
                    }

                }

                // A new sticker is built, added to llTop and made the host's current sticker;
                // deselectCurrentSticker runs first so the earlier selection is cleared before the
                // new one takes over.
                if (!isEditing) {

                    BirthdayPhotoFrameActivity activity = (BirthdayPhotoFrameActivity) getActivity();
                    String text = etForText.getText().toString();
                    TextStickerView sticker = new TextStickerView(activity);
                    sticker.setText(text);
                    if (typeface != null) {
                        sticker.setTypefaceN(typeface);
                    }
                    if (backgroundColor != 0) {
                        sticker.setBackTextColor(backgroundColor);
                    }
                    // textColor is zero only if no color was ever set, and then the sticker falls
                    // back to white.
                    if (textColor != 0) {
                        sticker.setTextColor(textColor);
                    } else {
                        sticker.setTextColor(Color.WHITE);
                    }
                    activity.deselectCurrentSticker();
                    sticker.setOnTouchListener(sticker);
                    activity.llTop.addView(sticker);
                    BirthdayPhotoFrameActivity.currentTextSticker = sticker;

                } else {

                    // Edit mode updates the host's current sticker in place and does nothing if
                    // there is none. Unlike the new-sticker branch, a zero background is passed
                    // through here, which removes an existing background.
                    String text = etForText.getText().toString();
                    TextStickerView sticker = BirthdayPhotoFrameActivity.currentTextSticker;
                    if (sticker != null) {
                        sticker.setTextColor(textColor);
                        if (typeface != null) {
                            sticker.setTypefaceN(typeface);
                        }
                        sticker.setBackTextColor(backgroundColor);
                        // In edit mode the new text is applied only when textColor is nonzero;
                        // with zero, the sticker keeps its old text.
                        if (textColor != 0) {
                            sticker.setText(text);
                        }
                    }

                }

                break;


            // The keyboard button toggles the keyboard from the shared flag and closes both panels
            // in either case.
            case R.id.ll_keyboard:

                if (isKeyboardVisible)
                    hideKeyboard();
                else
                    showKeyboard();

                rlFont.setVisibility(View.GONE);
                rlColor.setVisibility(View.GONE);

                break;


            case R.id.ll_font:

                rlFont.setVisibility(View.VISIBLE);
                rlColor.setVisibility(View.GONE);


                // Each entry of the fontcategory array is a file name under the assets fonts
                // folder; each one becomes a FontModel with only its file field set.
                List<String> font_new = Arrays.asList(getResources().getStringArray(R.array.fontcategory));

                font_list = new ArrayList<>();
                for (int i = 0; i < font_new.size(); i++) {
                    FontModel fontModel = new FontModel();

                    fontModel.setFfile(font_new.get(i));
                    font_list.add(fontModel);
                }


                // The adapter is created and attached only on the first font tap and only when the
                // array has entries. Later taps rebuild font_list but keep the adapter built from
                // the first list.
                if (font_new.size() > 0) {
                    if (text_adapter == null) {
                        text_adapter = new TextAdapter(this, font_list, font_new.size());
                        rvAssestText.setAdapter(text_adapter);
                    }
                }

                // The keyboard is closed so the font panel is not covered.
                if (isKeyboardVisible)
                    hideKeyboard();
                break;


            case R.id.ll_color:

                rlColor.setVisibility(View.VISIBLE);
                rlFont.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Font preview list. Each row shows a fixed sample sentence in its font, and the
     * selectedPosition row is drawn in the accent color. A tap loads the font and passes it to the
     * fragment through applyTypeface.
     */
    public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public TextEditorFragment fragment;
        public List<FontModel> list_font;
        /**
         * total_font is the count of rows backed by asset fonts; selectedPosition starts at 0, so
         * the first font is highlighted before any tap.
         */
        public int total_font, selectedPosition = 0;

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
        public int getItemCount() {
            return list_font.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // As built in onClick, total_font equals the list size, so every row takes this asset
            // branch.
            if (total_font > position) {

                viewHolder.tvOffline.setVisibility(View.VISIBLE);
                viewHolder.tvOffline.setText("Wish you Happy Birthday");

                // A font that cannot be loaded is only logged, and the row keeps its default
                // typeface.
                try {
                    AssetManager am = requireActivity().getAssets();
                    Typeface typeface = Typeface.createFromAsset(am, "fonts/" + list_font.get(position).getFfile());
                    viewHolder.tvOffline.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                String font_name = list_font.get(position).getName().replace("_", " ");
                viewHolder.tvOffline.setText(font_name.substring(13, font_name.length() - 4));

                File dirOffline = new File(list_font.get(position).getFilePath());
                if (!dirOffline.exists()) {
                    viewHolder.tvOffline.setTypeface(Typeface.createFromFile(list_font.get(position).getFilePath()));
                }
            }


            // Only one row has the accent color; the click handler's notifyDataSetChanged moves
            // it.
            if (selectedPosition == position) {
                viewHolder.tvOffline.setTextColor(requireActivity().getResources().getColor(R.color.colorAccent));

            } else {
                viewHolder.tvOffline.setTextColor(requireActivity().getResources().getColor(R.color.colorAccent1));
            }


            viewHolder.tvOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time picks the font. The result is stored in
                    // the fragment's typeface field and then applied to the EditText through
                    // applyTypeface.
                    if (total_font > position) {
                        try {
                            selectedPosition = position;
                            typeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/" + list_font.get(position).getFfile());
                            viewHolder.getAdapterPosition();
                            fragment.applyTypeface(typeface);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        File dirOffline = new File(list_font.get(position).getFilePath());
                        if (dirOffline.exists()) {
                            selectedPosition = position;
                            typeface = Typeface.createFromFile(list_font.get(position).getFilePath());
                            viewHolder.getAdapterPosition();
                            fragment.applyTypeface(typeface);
                        }
                    }


                    // Runs even when no font was loaded, so the highlight redraws after every tap.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(Util.inflate(parent, R.layout.item_text, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvOffline;

            public ViewHolder(View view) {
                super(view);
                tvOffline = (TextView) view.findViewById(R.id.tvOffline);
            }
        }


    }

    /**
     * Stores the font for the next button to pass to the sticker and shows it in the text field at
     * once.
     */
    public void applyTypeface(Typeface typeface) {
        this.typeface = typeface;
        etForText.setTypeface(typeface);

    }


}
