/*
 * Text-entry screen that TemplateMakerActivity uses to create or edit a text sticker: the user
 * types into an EditText and may pick a font from an asset list or a color from a fixed 64-entry
 * palette. onCreateView reads edit-mode state from the activity, builds the palette and registers
 * a keyboard-visibility detector on the activity's content view, which onDestroyView or the
 * activity lifecycle callbacks later remove. The two adapters write back into the fragment's
 * fields (typeface, textColor, backgroundColor, selectedColorIndex) and refresh the EditText
 * preview. Next pops the fragment and hands the final colors, typeface and text to the activity,
 * either updating the edited sticker or adding a new one, while Back pops without handing anything
 * over.
 */
package com.valrelin.bdayphotocake.template.text;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.keyboard.ActivityLifecycleUnregisterCallbacks;
import com.valrelin.bdayphotocake.keyboard.KeyboardVisibilityDetector;
import com.valrelin.bdayphotocake.model.FontModel;
import com.valrelin.bdayphotocake.template.TemplateMakerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.SimpleUnregistrar;

@SuppressWarnings({"UnusedDeclaration"})
public class TextEditorFragment extends Fragment implements View.OnClickListener {

    // Static, so one value is shared by every instance of this fragment. Only
    // applyKeyboardVisibility writes it, and Back, Next, the keyboard button and the font button
    // read it to decide whether to hide or show the keyboard.
    public static boolean keyboardShown = false;
    public EditText etForText;
    public RelativeLayout rlFont, rlColor;
    public RecyclerView rvAssestText;
    public RecyclerView rvnormaltbgText;
    public LinearLayout ll_keyboard, ll_font, ll_color;
    public TextAdapter text_adapter;
    public ColorAdapter color_adapter;
    // Rebuilt from the fontcategory string array on each tap of the font button; each FontModel
    // carries only its file name.
    public ArrayList<FontModel> font_list;
    // Starts at 0, but onCreateView sets it to white or, in edit mode, to the activity's text
    // color before anything reads it.
    public int textColor = 0;
    // 0 means no background and is a fully transparent ARGB value; Next forces it back to 0 when
    // hasBackgroundColor is false.
    public int backgroundColor = 0;
    // null keeps the EditText's default font; applyTypeface and a font row tap set it.
    public Typeface typeface = null;
    public String currentText;
    // Read from the "isEditNot" argument. When true, the fields are loaded from the activity and
    // Next calls getTextStickerView instead of addTextTheNewView.
    public boolean isEditMode = false;
    // Set true only in onCreateView, when an edited sticker already has a nonzero background, so
    // for new text a palette tap always changes the text color.
    public boolean hasBackgroundColor = false;
    // Palette index that the color grid rings. In background mode, index 0 also selects black text
    // and any other index selects white.
    public int selectedColorIndex = 0;
    // Both objects are created in onCreateView and released in onDestroyView; the callbacks object
    // also unregisters the detector if the activity is destroyed first.
    SimpleUnregistrar keyboardUnregistrar;
    ActivityLifecycleUnregisterCallbacks keyboardCallbacks;

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);

        // The fullscreen flag is cleared on the host activity's window, and nothing here sets it
        // again when the editor closes.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        etForText = (EditText) view.findViewById(R.id.etForText);
        rlFont = (RelativeLayout) view.findViewById(R.id.rlFont);
        rlColor = (RelativeLayout) view.findViewById(R.id.rlColor);
        rvAssestText = (RecyclerView) view.findViewById(R.id.rvAssestText);
        ll_keyboard = (LinearLayout) view.findViewById(R.id.ll_keyboard);
        ll_font = (LinearLayout) view.findViewById(R.id.ll_font);
        ll_color = (LinearLayout) view.findViewById(R.id.ll_color);
        rvnormaltbgText = (RecyclerView) view.findViewById(R.id.rvnormaltbgText);
        // getArguments() must be non-null here; a fragment added without arguments throws a
        // NullPointerException.
        isEditMode = getArguments().getBoolean("isEditNot", false);


        ((FrameLayout) view.findViewById(R.id.top_bar_back_button)).setOnClickListener(this);
        ((FrameLayout) view.findViewById(R.id.top_bar_next_button)).setOnClickListener(this);
        ll_keyboard.setOnClickListener(this);
        ll_font.setOnClickListener(this);
        ll_color.setOnClickListener(this);

        rvAssestText.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Eight columns, so the 64 palette entries below lay out as eight rows, one per block of
        // eight additions.
        rvnormaltbgText.setLayoutManager(new GridLayoutManager(getActivity(), 8, LinearLayoutManager.VERTICAL, false));

        // Default for new text; edit mode overwrites it just below.
        textColor = Color.WHITE;

        // In edit mode the sticker's color, typeface, background and text are copied from the
        // host, so the host must be a TemplateMakerActivity that has set those fields beforehand.
        if (isEditMode) {
            textColor = ((TemplateMakerActivity) getActivity()).textColor;
            typeface = ((TemplateMakerActivity) getActivity()).typeface;
            backgroundColor = ((TemplateMakerActivity) getActivity()).textBackgroundColor;
            if (backgroundColor != 0) {
                hasBackgroundColor = true;
            }
            etForText.setText(((TemplateMakerActivity) getActivity()).stickerText);
            etForText.setTextColor(textColor);
            // Also called when backgroundColor is 0, which paints the rounded background fully
            // transparent.
            setBackgroundColor(backgroundColor);
            if (typeface != null) {
                etForText.setTypeface(typeface);
            }
        }
        // The adapter is a field, so if the view is recreated for the same fragment instance, the
        // palette and its selection are kept rather than rebuilt.
        if (color_adapter == null) {
            // The grid should ring the color actually in use: the background color for an edited
            // sticker that has one, otherwise the text color.
            int colorToSelect = hasBackgroundColor ? backgroundColor : textColor;
            MyApplication.MyApp();
            ArrayList<Integer> colorList = new ArrayList<>();
            colorList.add(Color.parseColor("#FF0000"));
            colorList.add(Color.parseColor("#EB5406"));
            colorList.add(Color.parseColor("#C34A2C"));
            colorList.add(Color.parseColor("#C35817"));
            colorList.add(Color.parseColor("#F67280"));
            colorList.add(Color.parseColor("#FF4500"));
            colorList.add(Color.parseColor("#FD1C03"));
            colorList.add(Color.parseColor("#F62817"));

            colorList.add(Color.parseColor("#E0FFFF"));
            colorList.add(Color.parseColor("#0AFFFF"));
            colorList.add(Color.parseColor("#92C7C7"));
            colorList.add(Color.parseColor("#66CDAA"));
            colorList.add(Color.parseColor("#7FFFD4"));
            colorList.add(Color.parseColor("#93FFE8"));
            colorList.add(Color.parseColor("#008B8B"));
            colorList.add(Color.parseColor("#348781"));


            colorList.add(Color.parseColor("#00008B"));
            colorList.add(Color.parseColor("#646D7E"));
            colorList.add(Color.parseColor("#737CA1"));
            colorList.add(Color.parseColor("#728FCE"));
            colorList.add(Color.parseColor("#4863A0"));
            colorList.add(Color.parseColor("#2B547E"));
            colorList.add(Color.parseColor("#36454F"));
            colorList.add(Color.parseColor("#00BFFF"));


            colorList.add(Color.parseColor("#D16587"));
            colorList.add(Color.parseColor("#E238EC"));
            colorList.add(Color.parseColor("#6C2DC7"));
            colorList.add(Color.parseColor("#F2A2E8"));
            colorList.add(Color.parseColor("#6A0DAD"));
            colorList.add(Color.parseColor("#7575CF"));
            colorList.add(Color.parseColor("#B048B5"));
            colorList.add(Color.parseColor("#B3446C"));

            colorList.add(Color.parseColor("#FFFF33"));
            colorList.add(Color.parseColor("#9ACD32"));
            colorList.add(Color.parseColor("#E2F516"));
            colorList.add(Color.parseColor("#FFDF00"));
            colorList.add(Color.parseColor("#E8A317"));
            colorList.add(Color.parseColor("#FFAE42"));
            colorList.add(Color.parseColor("#8B8000"));
            colorList.add(Color.parseColor("#E8A317"));


            colorList.add(Color.parseColor("#7BCCB5"));
            colorList.add(Color.parseColor("#43BFC7"));
            colorList.add(Color.parseColor("#3CB371"));
            colorList.add(Color.parseColor("#34A56F"));
            colorList.add(Color.parseColor("#728C00"));
            colorList.add(Color.parseColor("#228B22"));
            colorList.add(Color.parseColor("#6AA121"));
            colorList.add(Color.parseColor("#12AD2B"));

            colorList.add(Color.parseColor("#F4A460"));
            colorList.add(Color.parseColor("#E3F9A6"));
            colorList.add(Color.parseColor("#ECE5B6"));
            colorList.add(Color.parseColor("#EAC117"));
            colorList.add(Color.parseColor("#F4A460"));
            colorList.add(Color.parseColor("#C8B560"));
            colorList.add(Color.parseColor("#B5651D"));
            colorList.add(Color.parseColor("#EE9A4D"));

            colorList.add(Color.parseColor("#EE9A4D"));
            colorList.add(Color.parseColor("#CC338B"));
            colorList.add(Color.parseColor("#FF77FF"));
            colorList.add(Color.parseColor("#8B008B"));
            colorList.add(Color.parseColor("#A9A9A9"));
            colorList.add(Color.parseColor("#5E7D7E"));
            colorList.add(Color.parseColor("#D1D0CE"));
            colorList.add(Color.parseColor("#5E7D7E"));

            // Linear search for the first entry equal to colorToSelect; the Integer is unboxed, so
            // values are compared. Some entries repeat, and the break keeps the earliest index. If
            // nothing matches, selectedColorIndex keeps its value, and for new text the search is
            // skipped, so it stays 0.
            if (isEditMode) {
                for (int i = 0; i < colorList.size(); i++) {
                    if (colorList.get(i) == colorToSelect) {
                        selectedColorIndex = i;
                        break;
                    }
                }
            }

            color_adapter = new ColorAdapter(colorList);
        }
        rvnormaltbgText.setAdapter(color_adapter);

        // Registers a callback to be invoked when the keyboard visibility is changed.
        FragmentActivity activity = getActivity();

        // Throws when the fragment is no longer attached to an activity.
        if (!(activity != null))
            throw new NullPointerException("Parameter:activity must not be null");

        // SOFT_INPUT_ADJUST_RESIZE and SOFT_INPUT_ADJUST_PAN together cover the adjust bits, and
        // SOFT_INPUT_ADJUST_NOTHING is the value with both bits set. The masked mode therefore
        // equals it only for adjust-nothing: an adjust-resize window passes and an adjust-nothing
        // window throws.
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        // the visibility check relies on the window being resized
        if ((softInputMode & (SOFT_INPUT_ADJUST_RESIZE | SOFT_INPUT_ADJUST_PAN)) == SOFT_INPUT_ADJUST_NOTHING)
            throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");


        // The detector watches the first child of the activity's content frame, not this
        // fragment's view, so it sees the whole window's layout change when the keyboard opens.
        View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // On each global layout of contentView, the detector works out the keyboard state and
        // reports changes to applyKeyboardVisibility.
        final KeyboardVisibilityDetector listener = new KeyboardVisibilityDetector(
                contentView,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean shown) {
                        applyKeyboardVisibility(shown);
                    }
                });

        // Registered on the activity's root view rather than this fragment's view, so it is
        // removed in onDestroyView, or through the activity lifecycle callbacks below when the
        // activity is destroyed first.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        // manually unregister listener when it is going to be destroyed
        keyboardUnregistrar = new SimpleUnregistrar(activity, listener);
        // Registered on the application, so these callbacks hear lifecycle events of every
        // activity; they hold the unregistrar for this activity's detector.
        keyboardCallbacks = new ActivityLifecycleUnregisterCallbacks(activity, keyboardUnregistrar);
        activity.getApplication().registerActivityLifecycleCallbacks(keyboardCallbacks);

        etForText.setOnClickListener(new EditTextClickListener(this));

        // The editor opens with the field focused and the keyboard requested.
        showKeyboard();

        return view;
    }

    // Keeps no reference to the fragment it is given and does nothing on click, so taps on the
    // field get only the EditText's own focus and cursor handling.
    public class EditTextClickListener implements View.OnClickListener {
        public EditTextClickListener(TextEditorFragment fragment) {
        }

        @Override
        public void onClick(View v) {
            // clicks on the text field need no extra handling
        }
    }


    // Showing the keyboard hides both panels, while hiding it leaves the panels as they are; the
    // static flag records the state for the button handlers.
    public void applyKeyboardVisibility(boolean shown) {
        if (shown) {
            rlFont.setVisibility(View.GONE);
            rlColor.setVisibility(View.GONE);
        }
        keyboardShown = shown;
    }

    // Takes the window token from the focused view, falling back to a new unattached View when
    // nothing has focus.
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(getActivity());
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // toggleSoftInput flips the keyboard rather than only showing it, which is why the keyboard
    // button calls this only when keyboardShown is false. Focus is requested first so the keyboard
    // targets etForText.
    public final void showKeyboard() {
        etForText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Loads a fresh copy of the rounded_edittext drawable, which must be a GradientDrawable or the
    // cast below throws.
    public final void setBackgroundColor(int backgroundColor) {
        etForText.setBackground(getResources().getDrawable(R.drawable.rounded_edittext));
        Drawable background = etForText.getBackground();
        // mutate gives this EditText its own drawable state, so setColor does not change other
        // drawables loaded from the same resource.
        GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.invalidateSelf();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back hands nothing to the activity, so any font or color chosen here is not applied.
            case R.id.top_bar_back_button:
                // Both exits clear GeneralValues.textfragmentopen and hide the keyboard only when
                // the static flag says it is up.
                GeneralValues.textfragmentopen = false;
                if (keyboardShown)
                    hideKeyboard();
                closeFragment();
                break;
            case R.id.top_bar_next_button:
                GeneralValues.textfragmentopen = false;
                if (keyboardShown)
                    hideKeyboard();
                // popBackStack only enqueues the pop, so the fragment is still attached and
                // getActivity() below still returns the host.
                closeFragment();
                // The final text color is decided here. Without a background, the palette choice
                // stands and the background is sent as 0. With one, the text becomes black when
                // the first palette entry is selected and white otherwise; for example, index 5
                // gives white text on that entry's color.
                if (!hasBackgroundColor) {
                    backgroundColor = 0;
                } else {
                    //apply text color accordingly to text background
                    if (selectedColorIndex == 0)
                        textColor = Color.BLACK;
                    else
                        textColor = Color.WHITE;
                }
                // Edit mode updates the sticker being edited; otherwise a new sticker is added.
                // Both receive the same four values.
                if (isEditMode)
                    ((TemplateMakerActivity) getActivity()).getTextStickerView(textColor, backgroundColor, typeface, etForText.getText().toString());
                else
                    ((TemplateMakerActivity) getActivity()).addTextTheNewView(textColor, backgroundColor, typeface, etForText.getText().toString());

                break;
            case R.id.ll_keyboard:
                // The keyboard button toggles the keyboard and closes both panels in either case.
                if (keyboardShown) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
                rlFont.setVisibility(View.GONE);
                rlColor.setVisibility(View.GONE);
                break;
            case R.id.ll_font:
                rlFont.setVisibility(View.VISIBLE);
                rlColor.setVisibility(View.GONE);
                // Each name in the fontcategory array becomes one FontModel, which the font rows
                // load from assets under "fonts/".
                List<String> list = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
                font_list = new ArrayList<FontModel>();
                for (int i = 0; i < list.size(); i++) {
                    FontModel fontModel = new FontModel();
                    fontModel.setFfile(list.get(i));
                    font_list.add(fontModel);
                }
                // The adapter is created and attached only once, so later taps build a new
                // font_list that the adapter does not see; an empty array leaves the list without
                // an adapter.
                if (list.size() > 0 && text_adapter == null) {
                    text_adapter = new TextAdapter(TextEditorFragment.this, font_list, list.size());
                    rvAssestText.setAdapter(text_adapter);
                }
                if (keyboardShown)
                    hideKeyboard();
                break;
            case R.id.ll_color:
                rlColor.setVisibility(View.VISIBLE);
                rlFont.setVisibility(View.GONE);
                break;
        }
    }

    // Stores and previews the typeface; Next later sends this field to the activity.
    public void applyTypeface(Typeface typeface) {
        this.typeface = typeface;
        etForText.setTypeface(typeface);
    }

    // color is the new background colour and position the tapped palette position.
    // Position 0 gives black text and any other position gives white. The textColor stored here is
    // replaced by the same black-or-white rule when Next is pressed.
    public final void applyTextColor(int color, int position) {
        this.backgroundColor = color;
        this.textColor = backgroundColor;
        if (position == 0) {
            etForText.setTextColor(Color.BLACK);
        } else {
            etForText.setTextColor(Color.WHITE);
        }
        setBackgroundColor(color);
    }

    // One row per font, each showing a fixed sample phrase in that font; tapping a row sets the
    // fragment's typeface and moves the highlight.
    public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public TextEditorFragment fragment;
        public List<FontModel> list_font;
        public int total_font;

        public int selectedPosition = 0;

        public TextAdapter(TextEditorFragment fragment, List<FontModel> list_font, int total_font) {
            this.fragment = fragment;
            this.list_font = list_font;
            this.total_font = total_font;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(Util.inflate(parent, R.layout.item_text, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            // Positions below total_font are asset fonts named by getFfile, and other positions
            // describe a font by name and file path. Because the font button passes list.size() as
            // total_font, every position of that list falls below it.
            if (total_font > position) {
                holder.tvOffline.setVisibility(View.VISIBLE);
                holder.tvOffline.setText("Wish you Happy Birthday");
                // createFromAsset throws when the asset is missing; the exception is caught so the
                // row still shows, in the default font.
                try {
                    AssetManager assetManager = fragment.requireActivity().getAssets();
                    Typeface face = Typeface.createFromAsset(assetManager, "fonts/" + list_font.get(position).getFfile());
                    holder.tvOffline.setTypeface(face);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String file_name = list_font.get(position).getName().replace("_", " ");
                file_name = file_name.substring(13, file_name.length() - 4);
                holder.tvOffline.setText(file_name);
                File font_file = new File(list_font.get(position).getFilePath());
                if (!font_file.exists()) {
                    holder.tvOffline.setTypeface(Typeface.createFromFile(list_font.get(position).getFilePath()));
                }
            }

            // The selected row uses colorAccent and the others colorAccent1. selectedPosition
            // starts at 0, so the first row is highlighted until a tap, even in edit mode.
            if (selectedPosition == position) {
                holder.tvOffline.setTextColor(TextEditorFragment.this.requireActivity().getResources().getColor(R.color.colorAccent));
            } else {
                holder.tvOffline.setTextColor(TextEditorFragment.this.requireActivity().getResources().getColor(R.color.colorAccent1));
            }

            holder.tvOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In the asset branch selectedPosition moves before the font loads, so a
                    // failed load still moves the highlight; in the file branch it moves only when
                    // the file exists.
                    if (total_font > position) {
                        try {
                            selectedPosition = position;
                            // typeface here is the fragment's field, since TextAdapter has none;
                            // applyTypeface then assigns it again and updates the EditText.
                            typeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/" + list_font.get(position).getFfile());
                            fragment.applyTypeface(typeface);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        File font_file = new File(list_font.get(position).getFilePath());
                        if (font_file.exists()) {
                            selectedPosition = position;
                            typeface = Typeface.createFromFile(list_font.get(position).getFilePath());
                            fragment.applyTypeface(typeface);
                        }
                    }
                    // Rebinds every row so both the old and the new selection colors are redrawn.
                    notifyDataSetChanged();
                }

            });
        }

        @Override
        public int getItemCount() {
            return list_font.size();
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvOffline;

            public ViewHolder(View itemView) {
                super(itemView);
                tvOffline = itemView.findViewById(R.id.tvOffline);

            }
        }
    }

    // One round swatch per palette entry; taps write into the fragment's selectedColorIndex and
    // color fields.
    public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<Integer> colors;


        public ColorAdapter(ArrayList<Integer> color_list) {
            this.colors = color_list;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(Util.inflate(parent, R.layout.item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            // Only the swatch at selectedColorIndex shows the ring; the others use INVISIBLE,
            // which keeps the ring's space in the layout.
            if (selectedColorIndex == position) {
                holder.imageViewSelected.setImageResource(R.drawable.selected_cricleborder);
                holder.imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewSelected.setVisibility(View.INVISIBLE);
            }

            ImageView imageView = holder.imageView;
            //Create the Shape
            ShapeDrawable color = new ShapeDrawable(new OvalShape());
            // A new oval is built on each bind, with both sides set to the threefive dimension in
            // pixels and filled with this entry's color.
            int pick_dip_value = (int) getActivity().getResources().getDimension(R.dimen.threefive);
            color.setIntrinsicWidth(pick_dip_value);
            color.setIntrinsicHeight(pick_dip_value);

            //Fill the shape with this item's color
            color.getPaint().setColor(colors.get(position));
            imageView.setImageDrawable(color);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // With a background in use, the swatch becomes the background and
                        // applyTextColor picks black or white text from the position. Otherwise
                        // the swatch becomes the text color directly and the background stays as
                        // it was.
                        if (hasBackgroundColor) {
                            selectedColorIndex = viewHolder.getAdapterPosition();
                            // The color comes from the bound position and the index from
                            // getAdapterPosition(); the palette is not modified after
                            // construction, so both name the same entry.
                            applyTextColor(colors.get(position), holder.getAdapterPosition());
                        } else {
                            selectedColorIndex = viewHolder.getAdapterPosition();
                            textColor = colors.get(position);
                            etForText.setTextColor(textColor);
                        }
                        // Rebinds all swatches so the ring moves to the new selection.
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            });

        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView imageViewSelected;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                imageViewSelected = itemView.findViewById(R.id.imageViewSelected);

            }
        }
    }

    // Pops the top back-stack entry of the host's fragment manager; the host must be a
    // TemplateMakerActivity or the cast throws.
    public final void closeFragment() {
        ((TemplateMakerActivity) getActivity()).getSupportFragmentManager().popBackStack();
    }

    // Releases what onCreateView registered on the activity, as the lifecycle callbacks do at
    // activity destroy, so a closed editor leaves no listener or callback behind.
    @Override
    public void onDestroyView() {
        // Both fields are set only once onCreateView has run past the detector setup, and they are
        // released here after the superclass call.
        super.onDestroyView();
        keyboardUnregistrar.unregister();
        getActivity().getApplication().unregisterActivityLifecycleCallbacks(keyboardCallbacks);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
