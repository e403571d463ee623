/*
 * Lets the user type sticker text and pick its font and colour, then on confirm either restyles
 * the activity's current text sticker or builds a new TextStickerView and adds it to the
 * activity's relSave layout. In edit mode the starting text, colour, background and typeface are
 * copied from BackgroundChangerActivity fields. The nested adapters' click handlers write the
 * shared fields textColor, backColor, typeface and selectedColorIndex, and the next button reads
 * them. Keyboard visibility comes from a global layout listener on the activity content view,
 * which onCreateView registers and onDestroyView removes. The static keyboardOpen flag decides
 * whether the toolbar buttons show or hide the keyboard.
 */
package com.valrelin.bdayphotocake.background.backgroundchanger.text;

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
import com.valrelin.bdayphotocake.MyApplication;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.background.backgroundchanger.BackgroundChangerActivity;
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
     * Bottom toolbar buttons: one toggles the keyboard, one opens the font panel (rlFont) and one
     * opens the colour panel (rlColor).
     */
    public LinearLayout ll_keyboard, ll_font, ll_color;
    public RecyclerView rvnormaltbgText, rvAssestText;
    /**
     * True when an existing sticker is being edited, read from the "isEditNot" argument. It
     * decides whether confirm restyles BackgroundChangerActivity.currentTextSticker or creates a
     * new sticker.
     */
    public boolean isEditMode = false;
    /**
     * Position in the colour palette of the highlighted swatch. When a background colour is in
     * use, position 0 gives black text on confirm and any other position gives white.
     */
    public int selectedColorIndex = 0;
    public RelativeLayout rlFont, rlColor;
    public EditText etForText;
    public ColorAdapter color_adapter;
    public TextAdapter text_adapter;
    /**
     * Static, so every instance shares it. Only onKeyboardVisibilityChanged writes it, and the
     * back, next and keyboard buttons read it to decide whether to show or hide the keyboard.
     */
    public static boolean keyboardOpen;
    public ArrayList<FontModel> font_list;

    /**
     * ARGB colour ints; a backColor of 0 means the sticker gets no background colour.
     */
    public int textColor = 0, backColor = 0;
    /**
     * Set only in edit mode when the activity's background colour is nonzero. It switches the
     * colour grid from colouring the text to colouring a background behind it.
     */
    public boolean hasBackColor = false;
    public String text;
    public Typeface typeface = null;
    /**
     * Both are kept so onDestroyView can undo the registrations made in onCreateView.
     */
    public SimpleUnregistrar layoutWatcherUnregistrar;
    public ActivityLifecycleUnregisterCallbacks lifecycleCallbacks;

    public TextEditorFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);

        // A fullscreen window is not resized when the soft keyboard appears, and the layout-based
        // keyboard detection set up below depends on that resize.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        etForText = view.findViewById(R.id.etForText);

        rlFont = view.findViewById(R.id.rlFont);
        rlColor = view.findViewById(R.id.rlColor);
        rvAssestText = view.findViewById(R.id.rvAssestText);
        ll_keyboard = view.findViewById(R.id.ll_keyboard);
        ll_font = view.findViewById(R.id.ll_font);
        ll_color = view.findViewById(R.id.ll_color);
        rvnormaltbgText = view.findViewById(R.id.rvnormaltbgText);

        // Requires an arguments bundle; without one, getArguments() returns null and this line
        // throws.
        isEditMode = getArguments().getBoolean("isEditNot", false);

        ((FrameLayout) view.findViewById(R.id.top_bar_back_button)).setOnClickListener(this);
        ((FrameLayout) view.findViewById(R.id.top_bar_next_button)).setOnClickListener(this);

        ll_keyboard.setOnClickListener(this);
        ll_font.setOnClickListener(this);
        ll_color.setOnClickListener(this);

        rvAssestText.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // Eight columns, so the 64 palette entries fill 8 rows.
        rvnormaltbgText.setLayoutManager(new GridLayoutManager(getActivity(), 8, RecyclerView.VERTICAL, false));

        // New text starts white; edit mode overwrites this with the sticker's current colour.
        textColor = Color.WHITE;
        if(isEditMode) {
            textColor =  ((BackgroundChangerActivity)getActivity()).textColor;
            typeface =  ((BackgroundChangerActivity)getActivity()).textTypeface;
            backColor = ((BackgroundChangerActivity)getActivity()).textBackgroundColor;
            if(backColor != 0) {
                hasBackColor = true;
            }
            etForText.setText( ((BackgroundChangerActivity)getActivity()).stickerText);
            etForText.setTextColor(textColor);
            // Called even when backColor is 0, so the edit box always receives the rounded
            // background drawable.
            applyBackColor(backColor);
            if(typeface != null) {
                etForText.setTypeface(typeface);
            }
        }

        // The adapter is kept on the fragment instance, so when only the view is recreated the
        // palette and selection are not rebuilt.
        if (color_adapter == null) {

            // The colour to preselect: the background colour when one is in use, otherwise the
            // text colour.
            int paletteColor = 0;
            if(hasBackColor)
            {
                paletteColor = backColor;
            }
            else
            {
                paletteColor = textColor;
            }

            MyApplication myApp = MyApplication.MyApp();
            myApp.getClass();
            ArrayList<Integer> colorlist = new ArrayList();
            // Order matters: position 0 is the entry that makes confirmed text black when a
            // background colour is used.
            colorlist.add(Color.parseColor("#FF0000"));
            colorlist.add(Color.parseColor("#EB5406"));
            colorlist.add(Color.parseColor("#C34A2C"));
            colorlist.add(Color.parseColor("#C35817"));
            colorlist.add(Color.parseColor("#F67280"));
            colorlist.add(Color.parseColor("#FF4500"));
            colorlist.add(Color.parseColor("#FD1C03"));
            colorlist.add(Color.parseColor("#F62817"));
            colorlist.add(Color.parseColor("#E0FFFF"));
            colorlist.add(Color.parseColor("#0AFFFF"));
            colorlist.add(Color.parseColor("#92C7C7"));
            colorlist.add(Color.parseColor("#66CDAA"));
            colorlist.add(Color.parseColor("#7FFFD4"));
            colorlist.add(Color.parseColor("#93FFE8"));
            colorlist.add(Color.parseColor("#008B8B"));
            colorlist.add(Color.parseColor("#348781"));
            colorlist.add(Color.parseColor("#00008B"));
            colorlist.add(Color.parseColor("#646D7E"));
            colorlist.add(Color.parseColor("#737CA1"));
            colorlist.add(Color.parseColor("#728FCE"));
            colorlist.add(Color.parseColor("#4863A0"));
            colorlist.add(Color.parseColor("#2B547E"));
            colorlist.add(Color.parseColor("#36454F"));
            colorlist.add(Color.parseColor("#00BFFF"));
            colorlist.add(Color.parseColor("#D16587"));
            colorlist.add(Color.parseColor("#E238EC"));
            colorlist.add(Color.parseColor("#6C2DC7"));
            colorlist.add(Color.parseColor("#F2A2E8"));
            colorlist.add(Color.parseColor("#6A0DAD"));
            colorlist.add(Color.parseColor("#7575CF"));
            colorlist.add(Color.parseColor("#B048B5"));
            colorlist.add(Color.parseColor("#B3446C"));
            colorlist.add(Color.parseColor("#FFFF33"));
            colorlist.add(Color.parseColor("#9ACD32"));
            colorlist.add(Color.parseColor("#E2F516"));
            colorlist.add(Color.parseColor("#FFDF00"));
            colorlist.add(Color.parseColor("#E8A317"));
            colorlist.add(Color.parseColor("#FFAE42"));
            colorlist.add(Color.parseColor("#8B8000"));
            colorlist.add(Color.parseColor("#E8A317"));
            colorlist.add(Color.parseColor("#7BCCB5"));
            colorlist.add(Color.parseColor("#43BFC7"));
            colorlist.add(Color.parseColor("#3CB371"));
            colorlist.add(Color.parseColor("#34A56F"));
            colorlist.add(Color.parseColor("#728C00"));
            colorlist.add(Color.parseColor("#228B22"));
            colorlist.add(Color.parseColor("#6AA121"));
            colorlist.add(Color.parseColor("#12AD2B"));
            colorlist.add(Color.parseColor("#F4A460"));
            colorlist.add(Color.parseColor("#E3F9A6"));
            colorlist.add(Color.parseColor("#ECE5B6"));
            colorlist.add(Color.parseColor("#EAC117"));
            colorlist.add(Color.parseColor("#F4A460"));
            colorlist.add(Color.parseColor("#C8B560"));
            colorlist.add(Color.parseColor("#B5651D"));
            colorlist.add(Color.parseColor("#EE9A4D"));
            colorlist.add(Color.parseColor("#EE9A4D"));
            colorlist.add(Color.parseColor("#CC338B"));
            colorlist.add(Color.parseColor("#FF77FF"));
            colorlist.add(Color.parseColor("#8B008B"));
            colorlist.add(Color.parseColor("#A9A9A9"));
            colorlist.add(Color.parseColor("#5E7D7E"));
            colorlist.add(Color.parseColor("#D1D0CE"));
            colorlist.add(Color.parseColor("#5E7D7E"));

            // Finds the first palette entry equal to the current colour. When a colour is listed
            // twice, the earlier position wins. With no match, selectedColorIndex keeps its
            // previous value.
            if(isEditMode)
            {
                for (int i = 0; i < colorlist.size(); i++)
                {
                    if(colorlist.get(i) == paletteColor )
                    {
                        selectedColorIndex = i;
                        break;
                    }
                }
            }

            color_adapter = new ColorAdapter(colorlist);
        }
        rvnormaltbgText.setAdapter(color_adapter);


        FragmentActivity activity = getActivity();
        if (activity == null) { throw new NullPointerException("Parameter:activity must not be null"); }
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        // Rejects a window whose adjust mode is SOFT_INPUT_ADJUST_NOTHING: such a window is never
        // resized, so the layout listener would never see the keyboard.
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) { throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized"); }
        // Keyboard visibility is detected from layout changes of the content view
        KeyboardVisibilityEventListener eventListener = new KeyboardVisibilityEventListener() { @Override public void onVisibilityChanged(boolean keyboardVisible) { onKeyboardVisibilityChanged(keyboardVisible); } };
        // The first child of android.R.id.content is the activity's own root view, whose size
        // changes when the keyboard opens or closes.
        View contentView = (( ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        KeyboardVisibilityDetector layoutWatcher = new KeyboardVisibilityDetector(contentView, eventListener);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutWatcher);
        // Every onCreateView adds a layout listener and a lifecycle callback for this activity;
        // onDestroyView removes both again.
        layoutWatcherUnregistrar = new SimpleUnregistrar(activity, layoutWatcher);
        lifecycleCallbacks = new ActivityLifecycleUnregisterCallbacks(activity, layoutWatcherUnregistrar);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        etForText.setOnClickListener(new NoOpClickListener(this));

        // Opens the keyboard as soon as the editor appears.
        showKeyboard();
        return view;
    }
    /**
     * Ignores both its constructor argument and every click it receives.
     */
    public class NoOpClickListener implements View.OnClickListener {
        public NoOpClickListener(TextEditorFragment fragment) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the layout listener registered in onCreateView. The unregistrar is only set
        // there, so this assumes onCreateView ran.
        layoutWatcherUnregistrar.unregister();
        getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Pops the top back-stack entry, which is expected to be this fragment.
     */
    public final void closeFragment()
    {
        ((BackgroundChangerActivity)getActivity()).getSupportFragmentManager().popBackStack();
    }

    /**
     * Invoked from TextAdapter when a font row is tapped; it stores the typeface for the confirm
     * step and previews it in the edit box.
     */
    public void setTypeface(Typeface typ)
    {
        typeface = typ;
        etForText.setTypeface(typeface);
    }

    /**
     * Both panels close when the keyboard appears. Hiding the keyboard does not reopen them.
     */
    public void onKeyboardVisibilityChanged(boolean keyboardVisible)
    {
        if(keyboardVisible)
        {
            rlFont.setVisibility(View.GONE);
            rlColor.setVisibility(View.GONE);
        }
        keyboardOpen = keyboardVisible;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_bar_back_button:
                // Both exit paths clear the global flag before closing.
                GeneralValues.textfragmentopen = false;

                if (keyboardOpen) {
                    hideKeyboard();
                }

                closeFragment();
                break;
            case R.id.top_bar_next_button:
            {
                GeneralValues.textfragmentopen = false;

                if(keyboardOpen)
                {
                    hideKeyboard();
                }

                // popBackStack only schedules the pop, so etForText and getActivity() remain
                // usable for the rest of this handler.
                closeFragment();

                // Without a background colour, backColor is forced to 0 so the sticker gets none.
                // With one, the text colour follows the swatch position rather than the swatch
                // itself. For example, with swatch 5 selected, backColor is that swatch's colour
                // and textColor becomes white.
                if(!hasBackColor)
                {
                    backColor = 0;
                }
                else
                {
                    if(selectedColorIndex == 0)
                    {
                        textColor = Color.BLACK;
                    }
                    else
                    {
                        textColor = Color.WHITE;
                    }
                }

                // Edit mode restyles the static current sticker in place; if it is null, nothing
                // changes.
                if(isEditMode) {
                    String stickerText = etForText.getText().toString();
                    TextStickerView sticker = BackgroundChangerActivity.currentTextSticker;
                    if (sticker != null) {
                        sticker.setTextColor(textColor);
                        if (typeface != null) {
                            BackgroundChangerActivity.currentTextSticker.setTypefaceN(typeface);
                        }
                        BackgroundChangerActivity.currentTextSticker.setBackTextColor(backColor);
                        // The text is replaced only when textColor is nonzero.
                        if (textColor != 0) {
                            BackgroundChangerActivity.currentTextSticker.setText(stickerText);
                        }
                    }
                }
                else
                {
                    BackgroundChangerActivity activity = (BackgroundChangerActivity) getActivity();
                    String stickerText = etForText.getText().toString();
                    // A new sticker starts from the typed text; typeface and background are
                    // applied only when set, and a zero text colour falls back to white.
                    TextStickerView sticker = new TextStickerView(activity);
                    sticker.setText(stickerText);
                    if (typeface != null) {
                        sticker.setTypefaceN(typeface);
                    }
                    if (backColor != 0) {
                        sticker.setBackTextColor(backColor);
                    }
                    if (textColor != 0) {
                        sticker.setTextColor(textColor);
                    } else {
                        sticker.setTextColor(Color.WHITE);
                    }
                    // Called before the new sticker is added and made current.
                    activity.clearStickerEdit();
                    // The sticker is its own touch listener.
                    sticker.setOnTouchListener(sticker);
                    activity.relSave.addView(sticker);
                    // Becomes the current sticker, so a later edit-mode session targets it.
                    BackgroundChangerActivity.currentTextSticker = sticker;
                }

                break;
            }
            case R.id.ll_keyboard:
                // Toggles the keyboard according to the tracked state, and closes both panels
                // either way.
                if (keyboardOpen) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
                rlFont.setVisibility(View.GONE);
                rlColor.setVisibility(View.GONE);
                break;

            case R.id.ll_font:
            {
                rlFont.setVisibility(View.VISIBLE);
                rlColor.setVisibility(View.GONE);


                    // Font file names come from the fontcategory string array. Each name is
                    // wrapped in a FontModel and its file is loaded from the assets' fonts folder.
                    List<String> fontFiles = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
                    font_list = new ArrayList<FontModel>();
                    for (int i = 0; i < fontFiles.size(); i++) {
                        FontModel font = new FontModel();
                        font.setFfile(fontFiles.get(i));
                        font_list.add(font);
                    }

                    // The adapter is created only once, with the list built on the first click.
                    // Later clicks rebuild font_list, but the adapter keeps its original list. An
                    // empty array leaves the panel without an adapter.
                    if (fontFiles.size() > 0 && text_adapter == null) {
                        text_adapter = new TextAdapter(this, font_list,fontFiles.size());
                        rvAssestText.setAdapter(text_adapter);
                    }

                if (keyboardOpen) {
                    hideKeyboard();
                }
                break;
            }
            case R.id.ll_color:
                // Does not hide the keyboard; if the keyboard becomes visible,
                // onKeyboardVisibilityChanged closes this panel.
                rlColor.setVisibility(View.VISIBLE);
                rlFont.setVisibility(View.GONE);
                break;
        }
    }

    public final void applyBackColor(int backColor)
    {
        // Each call installs a fresh rounded drawable and mutates it before colouring, so the
        // colour change does not spread to other users of the same drawable resource.
        etForText.setBackground(getResources() .getDrawable(R.drawable.rounded_edittext));
        GradientDrawable shapeDrawable = (GradientDrawable) etForText.getBackground().mutate();
        shapeDrawable.setColor(backColor);
        shapeDrawable.invalidateSelf();
    }

    /**
     * Used when a background colour is in use. The tapped colour becomes both backColor and
     * textColor, while the edit box shows black text for position 0 and white text otherwise,
     * matching the rule the next button applies.
     */
    public final void applyColor(int color, int position)
    {
        backColor = color;
        textColor = color;

        if(position == 0)
        {
            etForText.setTextColor(Color.BLACK);
        }
        else
        {
            etForText.setTextColor(Color.WHITE);
        }

        applyBackColor(color);
    }

    /**
     * Lists the fonts, drawing each row's sample text in that row's typeface. A tap selects the
     * font, applies it to the edit box and moves the highlight.
     */
    public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public TextEditorFragment fragment;
        public List<FontModel> list_font;
        public int selectedFontPosition = 0;
        /**
         * Positions below this count load their font from assets; here it equals the list size, so
         * every row takes the asset path.
         */
        public int total_font ;

        public TextAdapter(TextEditorFragment fragment, List<FontModel> list_font,int total_font) {
            this.fragment = fragment;
            this.list_font = list_font;
            this.total_font = total_font;

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return list_font.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = Util.inflate(parent,R.layout.item_text,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = ( ViewHolder) holder;

            // If an asset font fails to load, the stack trace is printed and the row keeps its
            // default typeface.
            if(total_font>position) {
                viewHolder.tvOffline.setVisibility(View.VISIBLE);
                viewHolder.tvOffline.setText("Wish you Happy Birthday");
                try {
                    AssetManager mgr = fragment.requireActivity().getAssets();
                    Typeface tf = Typeface.createFromAsset(mgr, "fonts/" + list_font.get(position).getFfile());
                    viewHolder.tvOffline.setTypeface(tf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                String name = list_font.get(position).getName();
                name = name.replace("_", " ");
                viewHolder.tvOffline.setText(name.substring(13, name.length() - 4));
                if(!new File(list_font.get(position).getFilePath()).exists()) {
                    viewHolder.tvOffline.setTypeface(Typeface.createFromFile(list_font.get(position).getFilePath()));
                }
            }


            // The selected row uses colorAccent and the others colorAccent1. Before any tap,
            // position 0 is the selected row.
            if (selectedFontPosition == position) {
                viewHolder.tvOffline.setTextColor(requireActivity().getResources().getColor( R.color.colorAccent));
            } else  {
                viewHolder.tvOffline.setTextColor(requireActivity().getResources().getColor(R.color.colorAccent1));
            }

            viewHolder.tvOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(total_font>position) {
                        try {
                            selectedFontPosition = position;
                            // Stores the typeface in the fragment's field; setTypeface then stores
                            // it again and applies it to the edit box.
                            typeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/" + list_font.get(position).getFfile());
                            fragment.setTypeface(typeface);
                        } catch (Exception e1) {

                            e1.printStackTrace();
                        }
                    }
                    else {
                        if(new File(list_font.get(position).getFilePath()).exists()){
                            selectedFontPosition = position;
                            typeface = Typeface.createFromFile(list_font.get(position).getFilePath());
                            fragment.setTypeface(typeface);
                        }
                    }

                    // Rebinds every row so the highlight moves to the newly selected font.
                    notifyDataSetChanged();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvOffline;

            public ViewHolder(View itemView) {
                super(itemView);
                tvOffline = (TextView) itemView.findViewById(R.id.tvOffline);
            }
        }
    }

    /**
     * Shows each palette colour as an oval swatch, with a ring on the selected one. A tap
     * recolours either the text or the background, depending on hasBackColor.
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
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;

            // Compares against the fragment's selectedColorIndex, so a selection made in
            // onCreateView is shown on first bind.
            if(selectedColorIndex == position) {
                holder.imageViewSelected.setImageResource(R.drawable.selected_cricleborder);
                holder.imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewSelected.setVisibility(View.INVISIBLE);
            }

            // The swatch is a filled oval whose width and height both come from the threefive
            // dimension resource.
            ShapeDrawable swatch = new ShapeDrawable(new OvalShape());
            swatch.setIntrinsicWidth((int) getActivity().getResources().getDimension(R.dimen.threefive));
            swatch.setIntrinsicHeight((int) getActivity().getResources().getDimension(R.dimen.threefive));
            swatch.getPaint().setColor(colors.get(position).intValue());
            holder.imageView.setImageDrawable(swatch);

            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // In background mode the tap sets both colours through applyColor.
                        // Otherwise only the text colour changes and the background stays as it
                        // is.
                        if(hasBackColor) {
                            selectedColorIndex = holder.getAdapterPosition();
                            applyColor(colors.get(position), holder.getAdapterPosition());
                        }
                        else {
                            selectedColorIndex = holder.getAdapterPosition();
                            textColor = colors.get(position);
                            etForText.setTextColor(colors.get(position));
                        }

                        // Rebinds all swatches so the ring moves to the new selection.
                        notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(Util.inflate(parent,R.layout.item_color,parent,false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView imageViewSelected;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                imageViewSelected = (ImageView) itemView.findViewById(R.id.imageViewSelected);
            }
        }
    }

    /**
     * Focuses the edit box first so the keyboard targets it. toggleSoftInput flips the current
     * state, which is why the keyboard button calls this only when keyboardOpen is false.
     */
    public final void showKeyboard() {
        etForText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Uses the window token of the activity's focused view; when nothing has focus, a new
     * unattached View takes its place.
     */
    public final void hideKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(getActivity());
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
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
