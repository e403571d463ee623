/*
 * Runs the text-entry screen that BlendActivity uses to add a new text sticker or restyle the
 * current one. onCreateView wires the views, copies color, font and text from the activity when
 * the "isEditNot" argument is true, builds a fixed 64-color palette and attaches a
 * keyboard-visibility detector to the activity's content view. The keyboard, font and color
 * buttons switch between the soft keyboard, a font list (TextAdapter) and a color grid
 * (ColorAdapter). Both adapters write into the fragment's textColor, backColor, typeface and
 * selectedColorIndex fields, which the next button then reads to update
 * BlendActivity.currentTextSticker or to add a new TextStickerView before popping the fragment.
 */
package com.valrelin.bdayphotocake.background.blend.text;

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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.bdayphotocake.GeneralValues;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.background.blend.BlendActivity;
import com.valrelin.bdayphotocake.keyboard.ActivityLifecycleUnregisterCallbacks;
import com.valrelin.bdayphotocake.keyboard.KeyboardVisibilityDetector;
import com.valrelin.bdayphotocake.model.FontModel;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.SimpleUnregistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is the click listener for the back, next, keyboard, font and color buttons; onClick
 * tells them apart by view id.
 */
public class TextEditorFragment extends Fragment implements View.OnClickListener {
    public EditText etForText;
    /**
     * Static, so every instance shares it; only onKeyboardVisibilityChanged writes it, and the
     * click handlers read it to choose between hiding and showing the keyboard.
     */
    public static boolean keyboardShown;
    public ArrayList<FontModel> font_list;

    public LinearLayout ll_keyboard;
    public LinearLayout ll_font;
    public LinearLayout ll_color;

    public RelativeLayout rlFont, rlColor;
    public RecyclerView rvAssestText, rvnormaltbgText;

    /**
     * Zero means unset: a zero backColor is skipped for new stickers and gives a fully transparent
     * fill, and a zero textColor makes a new sticker fall back to white.
     */
    public int textColor = 0, backColor = 0;
    public Typeface typeface = null;

    /**
     * backColorEnabled makes the color grid set the background instead of the text color; in this
     * file it becomes true only when an edited sticker already has a nonzero background.
     */
    public boolean isEditing = false, backColorEnabled = false;
    public TextAdapter text_adapter;
    public ColorAdapter color_adapter;
    /**
     * Position in the palette list; in background mode the next button turns index 0 into black
     * text and any other index into white.
     */
    public int selectedColorIndex = 0;
    public String currentText;
    public SimpleUnregistrar layoutWatcherUnregistrar;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        etForText = view.findViewById(R.id.etForText);
        rlFont = view.findViewById(R.id.rlFont);
        rlColor = view.findViewById(R.id.rlColor);
        rvAssestText = view.findViewById(R.id.rvAssestText);
        ll_keyboard = view.findViewById(R.id.ll_keyboard);
        ll_font = view.findViewById(R.id.ll_font);
        ll_color = view.findViewById(R.id.ll_color);

        rvnormaltbgText = view.findViewById(R.id.rvnormaltbgText);

        // getArguments() is used without a null check, so the fragment must be given a Bundle; a
        // missing key means a new sticker.
        isEditing = getArguments().getBoolean("isEditNot", false);

        view.findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        view.findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        ll_keyboard.setOnClickListener(this);
        ll_font.setOnClickListener(this);
        ll_color.setOnClickListener(this);

        rvAssestText.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Eight columns, so the 64-entry palette fills eight rows.
        rvnormaltbgText.setLayoutManager(new GridLayoutManager(getActivity(), 8, LinearLayoutManager.VERTICAL, false));

        // New stickers start with white text; editing overwrites this with the activity's stored
        // color.
        textColor = Color.WHITE;
        if (isEditing) {
            textColor = ((BlendActivity) getActivity()).textColor;
            typeface = ((BlendActivity) getActivity()).fontTypeface;
            backColor = ((BlendActivity) getActivity()).textBackgroundColor;
            if (backColor != 0) {
                backColorEnabled = true;
            }
            etForText.setText(((BlendActivity) getActivity()).stickerText);
            etForText.setTextColor(textColor);
            // Called even when backColor is 0, which still installs the rounded background with a
            // transparent fill.
            applyBackColor(backColor);
            if (typeface != null) {
                etForText.setTypeface(typeface);
            }
        }
        // The palette and adapter are built once per fragment instance; if the view is recreated,
        // the existing adapter and its selection are reused.
        if (color_adapter == null) {
            // The color to highlight in the grid: the background color in background mode,
            // otherwise the text color.
            int currentColor = backColor;
            if (!backColorEnabled) {
                currentColor = textColor;
            }

            ArrayList<Integer> lst_color = new ArrayList<>();
            lst_color.add(Color.parseColor("#FF0000"));
            lst_color.add(Color.parseColor("#EB5406"));
            lst_color.add(Color.parseColor("#C34A2C"));
            lst_color.add(Color.parseColor("#C35817"));
            lst_color.add(Color.parseColor("#F67280"));
            lst_color.add(Color.parseColor("#FF4500"));
            lst_color.add(Color.parseColor("#FD1C03"));
            lst_color.add(Color.parseColor("#F62817"));
            lst_color.add(Color.parseColor("#E0FFFF"));
            lst_color.add(Color.parseColor("#0AFFFF"));
            lst_color.add(Color.parseColor("#92C7C7"));
            lst_color.add(Color.parseColor("#66CDAA"));
            lst_color.add(Color.parseColor("#7FFFD4"));
            lst_color.add(Color.parseColor("#93FFE8"));
            lst_color.add(Color.parseColor("#008B8B"));
            lst_color.add(Color.parseColor("#348781"));
            lst_color.add(Color.parseColor("#00008B"));
            lst_color.add(Color.parseColor("#646D7E"));
            lst_color.add(Color.parseColor("#737CA1"));
            lst_color.add(Color.parseColor("#728FCE"));
            lst_color.add(Color.parseColor("#4863A0"));
            lst_color.add(Color.parseColor("#2B547E"));
            lst_color.add(Color.parseColor("#36454F"));
            lst_color.add(Color.parseColor("#00BFFF"));
            lst_color.add(Color.parseColor("#D16587"));
            lst_color.add(Color.parseColor("#E238EC"));
            lst_color.add(Color.parseColor("#6C2DC7"));
            lst_color.add(Color.parseColor("#F2A2E8"));
            lst_color.add(Color.parseColor("#6A0DAD"));
            lst_color.add(Color.parseColor("#7575CF"));
            lst_color.add(Color.parseColor("#B048B5"));
            lst_color.add(Color.parseColor("#B3446C"));
            lst_color.add(Color.parseColor("#FFFF33"));
            lst_color.add(Color.parseColor("#9ACD32"));
            lst_color.add(Color.parseColor("#E2F516"));
            lst_color.add(Color.parseColor("#FFDF00"));
            lst_color.add(Color.parseColor("#E8A317"));
            lst_color.add(Color.parseColor("#FFAE42"));
            lst_color.add(Color.parseColor("#8B8000"));
            lst_color.add(Color.parseColor("#E8A317"));
            lst_color.add(Color.parseColor("#7BCCB5"));
            lst_color.add(Color.parseColor("#43BFC7"));
            lst_color.add(Color.parseColor("#3CB371"));
            lst_color.add(Color.parseColor("#34A56F"));
            lst_color.add(Color.parseColor("#728C00"));
            lst_color.add(Color.parseColor("#228B22"));
            lst_color.add(Color.parseColor("#6AA121"));
            lst_color.add(Color.parseColor("#12AD2B"));
            lst_color.add(Color.parseColor("#F4A460"));
            lst_color.add(Color.parseColor("#E3F9A6"));
            lst_color.add(Color.parseColor("#ECE5B6"));
            lst_color.add(Color.parseColor("#EAC117"));
            lst_color.add(Color.parseColor("#F4A460"));
            lst_color.add(Color.parseColor("#C8B560"));
            lst_color.add(Color.parseColor("#B5651D"));
            lst_color.add(Color.parseColor("#EE9A4D"));
            lst_color.add(Color.parseColor("#EE9A4D"));
            lst_color.add(Color.parseColor("#CC338B"));
            lst_color.add(Color.parseColor("#FF77FF"));
            lst_color.add(Color.parseColor("#8B008B"));
            lst_color.add(Color.parseColor("#A9A9A9"));
            lst_color.add(Color.parseColor("#5E7D7E"));
            lst_color.add(Color.parseColor("#D1D0CE"));
            lst_color.add(Color.parseColor("#5E7D7E"));
            // The first matching entry wins because of the break, so a duplicated color marks its
            // first position; for example, matching the second entry gives index 1, and no match
            // keeps index 0.
            if (isEditing) {
                for (int i = 0; i < lst_color.size(); i++) {
                    if (lst_color.get(i) == currentColor) {
                        selectedColorIndex = i;
                        break;
                    }
                }
            }

            color_adapter = new ColorAdapter(lst_color);
        }
        rvnormaltbgText.setAdapter(color_adapter);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        // The detector works from layout passes of the content view, which the exception message
        // ties to the window being resized; a window set to adjust nothing is refused here.
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            throw new IllegalArgumentException(
                    "Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");
        }
        // The first child of android.R.id.content is the activity's own root layout, whose layout
        // passes are watched.
        final View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Each visibility change the detector reports is forwarded to onKeyboardVisibilityChanged,
        // which keeps keyboardShown current.
        KeyboardVisibilityDetector detector = new KeyboardVisibilityDetector(contentView, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                onKeyboardVisibilityChanged(isOpen);
            }
        });
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(detector);
        Application app = activity.getApplication();
        // The global layout listener is passed to lifecycle callbacks that are tied to this
        // activity; onDestroyView removes both again.
        layoutWatcherUnregistrar = new SimpleUnregistrar(activity, detector);
        // The unregistrar is passed into lifecycle callbacks for this activity; the callbacks are
        // registered on the Application, so onDestroyView must unregister them.
        lifecycleCallbacks = new ActivityLifecycleUnregisterCallbacks(activity, layoutWatcherUnregistrar);

        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        etForText.setOnClickListener(new EditTextClickListener(this));
        // Focuses the text field and opens the keyboard as soon as the screen appears.
        showKeyboard();

        return view;
    }

    /**
     * Installs a fresh rounded_edittext drawable and fills it with the color; the cast requires
     * that resource to be a GradientDrawable shape.
     */
    public final void applyBackColor(int color) {
        etForText.setBackground(getResources().getDrawable(R.drawable.rounded_edittext));
        // mutate() gives this view its own drawable state, so the fill color does not carry over
        // to other users of the same resource.
        GradientDrawable gd = (GradientDrawable) etForText.getBackground().mutate();
        gd.setColor(color);
        gd.invalidateSelf();
    }

    /**
     * Hides the soft keyboard using the window token of whatever view has focus in the activity.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v == null) {
            // With nothing focused, a new unattached View is used so the call still has a view to
            // take a token from.
            v = new View(getActivity());
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Opening the keyboard closes the font and color panels; closing it leaves the panels as they
     * are.
     */
    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        if (keyboardVisible) {
            rlFont.setVisibility(View.GONE);
            rlColor.setVisibility(View.GONE);
        }
        keyboardShown = keyboardVisible;
    }

    /**
     * Pops the top entry of the activity's back stack; popBackStack only queues the pop, so views
     * stay usable for the rest of the current click handler.
     */
    public final void closeFragment() {
        FragmentManager manager = ((BlendActivity) getActivity()).getSupportFragmentManager();
        manager.popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        layoutWatcherUnregistrar.unregister();
        getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the font for the next button and previews it in the text field at once.
     */
    public void setTypeface(Typeface tf) {
        typeface = tf;
        etForText.setTypeface(typeface);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Used by the color grid in background mode: the chosen color fills the background, and the
     * grid position picks the preview text color, black for index 0 and white otherwise.
     */
    public final void applyTextColor(int color, int position) {
        backColor = color;
        textColor = backColor;
        if (position == 0) {
            //black color
            etForText.setTextColor(Color.BLACK);
        } else {
            etForText.setTextColor(Color.WHITE);
        }
        applyBackColor(color);

    }

    /**
     * Requests focus first so the keyboard opens for the text field.
     */
    public final void showKeyboard() {
        etForText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state, so callers check keyboardShown first, as
            // ll_keyboard does.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_button:
                // Both exit buttons clear the shared flag before leaving.
                GeneralValues.textfragmentopen = false;
                if (keyboardShown)
                    hideKeyboard();
                closeFragment();
                break;
            case R.id.top_bar_next_button:
                GeneralValues.textfragmentopen = false;
                if (keyboardShown)
                    hideKeyboard();
                closeFragment();
                // Outside background mode, any stored background is dropped to 0 so it is not
                // applied. In background mode the text color is replaced by black or white from
                // the palette index, for example index 0 gives black and index 5 gives white.
                if (!backColorEnabled) {
                    backColor = 0;
                } else {
                    if (selectedColorIndex == 0) {
                        textColor = Color.BLACK;
                    } else {
                        textColor = Color.WHITE;
                    }
                }
                if (isEditing) {
                    String text = etForText.getText().toString();
                    // Editing changes the sticker stored in BlendActivity.currentTextSticker; with
                    // none set, nothing is updated.
                    if (BlendActivity.currentTextSticker != null) {
                        BlendActivity.currentTextSticker.setTextColor(textColor);
                        if (typeface != null) {
                            BlendActivity.currentTextSticker.setTypefaceN(typeface);
                        }
                        BlendActivity.currentTextSticker.setBackTextColor(backColor);
                        if (textColor != 0) {
                            BlendActivity.currentTextSticker.setText(text);
                        }
                    }
                } else {
                    // Creating builds a new sticker from the typed text and the chosen font and
                    // colors.
                    BlendActivity activity = (BlendActivity) getActivity();
                    String text = etForText.getText().toString();
                    TextStickerView stickerView = new TextStickerView(activity);
                    stickerView.setText(text);
                    if (typeface != null) {
                        stickerView.setTypefaceN(typeface);
                    }
                    // A zero background is skipped, leaving the sticker's own default.
                    if (backColor != 0) {
                        stickerView.setBackTextColor(backColor);
                    }
                    if (textColor != 0) {
                        stickerView.setTextColor(textColor);
                    } else {
                        stickerView.setTextColor(Color.WHITE);
                    }
                    // Existing sticker edit state is cleared before the new sticker is added to
                    // relSave.
                    activity.clearStickerEdit();
                    // The sticker is its own touch listener.
                    stickerView.setOnTouchListener(stickerView);
                    activity.relSave.addView(stickerView);
                    // Recording the new sticker lets a later edit through this fragment target it.
                    BlendActivity.currentTextSticker = stickerView;
                }
                break;
            case R.id.ll_keyboard:
                // Toggles the keyboard and closes both panels.
                if (keyboardShown)
                    hideKeyboard();
                else
                    showKeyboard();
                rlFont.setVisibility(View.GONE);
                rlColor.setVisibility(View.GONE);
                break;
            case R.id.ll_font:
                rlFont.setVisibility(View.VISIBLE);
                rlColor.setVisibility(View.GONE);

                // The font list is rebuilt from the fontcategory array on every tap, each entry
                // becoming a FontModel file name.
                List<String> list_textfonts = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
                font_list = new ArrayList<>();

                for (int i = 0; i < list_textfonts.size(); i++) {
                    FontModel fontModel = new FontModel();
                    fontModel.setFfile(list_textfonts.get(i));
                    font_list.add(fontModel);
                }

                // The adapter is created and attached only on the first tap with a non-empty
                // array; later taps build a new font_list that the existing adapter does not
                // receive.
                if (list_textfonts.size() > 0 && text_adapter == null) {
                    text_adapter = new TextAdapter(this, font_list, list_textfonts.size());
                    rvAssestText.setAdapter(text_adapter);
                }
                if (keyboardShown)
                    hideKeyboard();
                break;
            case R.id.ll_color:
                // Shows the color grid without changing the keyboard.
                rlColor.setVisibility(View.VISIBLE);
                rlFont.setVisibility(View.GONE);
                break;
        }
    }

    public class EditTextClickListener implements View.OnClickListener {
        public EditTextClickListener(TextEditorFragment fragment) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Lists the available fonts, showing each row's sample text in its own font and highlighting
     * the selected row.
     */
    public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public TextEditorFragment fragment;
        public List<FontModel> list_font;
        /**
         * Rows below this count load their font from the assets fonts folder, and rows at or above
         * it from a file path; built from ll_font, it equals the list size, so every row takes the
         * asset branch.
         */
        public int total_font;
        /**
         * Row to highlight; starts on the first font.
         */
        public int selectedPosition = 0;

        public TextAdapter(TextEditorFragment fragment, List<FontModel> textlist, int total_font) {
            this.fragment = fragment;
            this.list_font = textlist;
            this.total_font = total_font;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(Util.inflate(parent, R.layout.item_text, parent, false));
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public int getItemCount() {
            return this.list_font.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ViewHolder textHolder = (ViewHolder) holder;
            // Sample text "Wish you Happy Birthday" is drawn in the font loaded from "fonts/" plus
            // the model's file name; a load failure is printed and the row keeps its default font.
            if (this.total_font > position) {
                textHolder.tvOffline.setVisibility(View.VISIBLE);
                textHolder.tvOffline.setText("Wish you Happy Birthday");
                try {
                    AssetManager assmr = fragment.requireActivity().getAssets();
                    textHolder.tvOffline.setTypeface(Typeface.createFromAsset(assmr, "fonts/" + this.list_font.get(position).getFfile()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String name = this.list_font.get(position).getName().replace("_", " ");
                // Cuts 13 characters from the front and 4 from the end of the name, so the name
                // needs at least 17 characters; underscores were first turned into spaces.
                textHolder.tvOffline.setText(name.substring(13, name.length() - 4));
                if (!new File(this.list_font.get(position).getFilePath()).exists()) {
                    textHolder.tvOffline.setTypeface(Typeface.createFromFile(this.list_font.get(position).getFilePath()));
                }
            }

            // Selected rows take colorAccent and the rest colorAccent1.
            if (this.selectedPosition == position) {
                textHolder.tvOffline.setTextColor(TextEditorFragment.this.requireActivity().getResources().getColor(R.color.colorAccent));
            } else {
                textHolder.tvOffline.setTextColor(TextEditorFragment.this.requireActivity().getResources().getColor(R.color.colorAccent1));
            }

            textHolder.tvOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap loads the row's font into the fragment's typeface field and preview;
                    // file fonts apply only when the file exists.
                    if (total_font > position) {
                        try {
                            selectedPosition = position;
                            typeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/" + list_font.get(position).getFfile());
                            holder.getAdapterPosition();
                            fragment.setTypeface(typeface);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (new File(list_font.get(position).getFilePath()).exists()) {
                            selectedPosition = position;
                            typeface = Typeface.createFromFile(list_font.get(position).getFilePath());
                            holder.getAdapterPosition();
                            fragment.setTypeface(typeface);
                        }
                    }
                    // Rebinds every row so the highlight moves to the new selection.
                    notifyDataSetChanged();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvOffline;

            public ViewHolder(View itemView) {
                super(itemView);
                tvOffline = itemView.findViewById(R.id.tvOffline);
            }
        }
    }

    /**
     * Shows the palette as circles in the eight-column grid; a tap sets either the text color or
     * the background, depending on backColorEnabled.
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
            ViewHolder colorHolder = (ViewHolder) holder;
            // Only the selected position shows the selected_cricleborder ring; the rest keep its
            // space but stay invisible.
            if (selectedColorIndex == position) {
                colorHolder.imageViewSelected.setImageResource(R.drawable.selected_cricleborder);
                colorHolder.imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                colorHolder.imageViewSelected.setVisibility(View.INVISIBLE);
            }
            // Each swatch is an oval sized by the threefive dimension on both sides and filled
            // with its palette color.
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.setIntrinsicWidth((int) (getActivity()).getResources().getDimension(R.dimen.threefive));
            drawable.setIntrinsicHeight((int) (getActivity()).getResources().getDimension(R.dimen.threefive));
            drawable.getPaint().setColor(colors.get(position));
            colorHolder.imageView.setImageDrawable(drawable);
            colorHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Background mode hands the color and its position to applyTextColor;
                        // otherwise only the text color changes.
                        if (backColorEnabled) {
                            selectedColorIndex = holder.getAdapterPosition();
                            applyTextColor(colors.get(position), holder.getAdapterPosition());
                        } else {
                            selectedColorIndex = holder.getAdapterPosition();
                            textColor = colors.get(position);
                            etForText.setTextColor(textColor);
                        }
                        // Rebinds all swatches so the selection ring follows the tap; any
                        // exception in the handler is printed and ignored.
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
            public ImageView imageViewSelected;
            public ImageView imageView;

            public ViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.imageView);
                imageViewSelected = view.findViewById(R.id.imageViewSelected);
            }
        }
    }
}
