/*
 * Collects a line of text, a font and a colour, then on next builds a TextStickerView with them
 * and adds it to PhotoFrameActivity's canvas. The two adapters write typeface, textColor,
 * selectedFont and selectedColor when a row is tapped, and the next button reads typeface and
 * textColor. A keyboard detector on the activity's content view keeps keyboardVisible current, and
 * the keyboard button reads it to toggle the keyboard. The font and colour buttons each show one
 * panel and hide the keyboard, and the keyboard opening hides both panels.
 */
package com.editor.tools.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.bdayphotocake.PhotoFrameActivity;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TextStickerView;
import com.valrelin.bdayphotocake.Util;
import com.valrelin.bdayphotocake.keyboard.ActivityLifecycleUnregisterCallbacks;
import com.valrelin.bdayphotocake.keyboard.KeyboardVisibilityDetector;

import java.util.Arrays;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.SimpleUnregistrar;

/**
 * Full-screen text editor of PhotoFrameActivity: the text is typed, a font and a text colour are
 * picked, and next puts a new text sticker on the activity's canvas.
 */
public class TextEditorFragment extends Fragment implements View.OnClickListener {
    public EditText etForText;
    public RelativeLayout rlFont, rlColor;
    public RecyclerView rvAssestText, rvnormaltbgText;
    public List<String> fontList;
    /**
     * ColorAdapter draws one swatch per entry, in this order; the 12 entries fill the 8-column
     * grid as one row of 8 and one of 4.
     */
    public int[] colors = {Color.WHITE, Color.BLACK, Color.parseColor("#FF0000"), Color.parseColor("#FF4500"),
            Color.parseColor("#FFDF00"), Color.parseColor("#9ACD32"), Color.parseColor("#228B22"), Color.parseColor("#00BFFF"),
            Color.parseColor("#00008B"), Color.parseColor("#6A0DAD"), Color.parseColor("#FF77FF"), Color.parseColor("#B5651D")};

    /**
     * Set only by the detector callback and read by the keyboard button, so it reflects the last
     * reported change rather than a fresh check.
     */
    public boolean keyboardVisible = false;
    public int textColor = Color.WHITE;
    /**
     * Stays null until a font row is tapped; null means the sticker keeps its default typeface.
     */
    public Typeface typeface = null;
    /**
     * -1 highlights no font row at first, while 0 rings the first swatch, which matches the
     * initial textColor of colors[0].
     */
    public int selectedFont = -1, selectedColor = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);
        etForText = view.findViewById(R.id.etForText);
        rlFont = view.findViewById(R.id.rlFont);
        rlColor = view.findViewById(R.id.rlColor);
        rvAssestText = view.findViewById(R.id.rvAssestText);
        rvnormaltbgText = view.findViewById(R.id.rvnormaltbgText);
        view.findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        view.findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        view.findViewById(R.id.ll_keyboard).setOnClickListener(this);
        view.findViewById(R.id.ll_font).setOnClickListener(this);
        view.findViewById(R.id.ll_color).setOnClickListener(this);

        // Each entry is a file name under assets/fonts/, which TextAdapter turns into a Typeface
        // when it binds the row.
        fontList = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
        rvAssestText.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvAssestText.setAdapter(new TextAdapter());
        rvnormaltbgText.setLayoutManager(new GridLayoutManager(getActivity(), 8, RecyclerView.VERTICAL, false));
        rvnormaltbgText.setAdapter(new ColorAdapter());
        // Gives the typed text the same colour as the default textColor before any swatch is
        // tapped.
        etForText.setTextColor(textColor);

        // The font and colour panels give way to the keyboard when it opens.
        FragmentActivity activity = getActivity();
        // The detector measures against the first child of the content frame, which is the
        // activity's own root layout.
        View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        KeyboardVisibilityDetector listener = new KeyboardVisibilityDetector(contentView, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Opening hides both panels, but closing shows nothing again, so the panels stay
                // hidden until a button is tapped.
                if (visible) {
                    rlFont.setVisibility(View.GONE);
                    rlColor.setVisibility(View.GONE);
                }
                keyboardVisible = visible;
            }
        });
        // The detector sees layout passes only from here on; its constructor already recorded the
        // state at this moment, so only later changes reach the callback.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // Removal of the layout listener is tied to the host activity's destruction through
        // Application lifecycle callbacks, not to this fragment leaving the back stack.
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleUnregisterCallbacks(activity, new SimpleUnregistrar(activity, listener)));
        // Focuses the text field and asks for the keyboard as soon as the editor opens.
        showKeyboard(true);
        return view;
    }

    /**
     * Showing focuses the EditText first, because the soft input is shown for the focused view;
     * hiding uses the EditText's window token.
     */
    public final void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            etForText.requestFocus();
            imm.showSoftInput(etForText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(etForText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_font:
                rlFont.setVisibility(View.VISIBLE);
                rlColor.setVisibility(View.GONE);
                showKeyboard(false);
                return;
            case R.id.ll_color:
                rlColor.setVisibility(View.VISIBLE);
                rlFont.setVisibility(View.GONE);
                showKeyboard(false);
                return;
            case R.id.ll_keyboard:
                rlFont.setVisibility(View.GONE);
                rlColor.setVisibility(View.GONE);
                // If the detector last saw the keyboard open, this hides it; otherwise it asks for
                // it.
                showKeyboard(!keyboardVisible);
                return;
            case R.id.top_bar_back_button:
                showKeyboard(false);
                // Leaves without making a sticker, so the typed text and choices are dropped with
                // the fragment.
                getActivity().getSupportFragmentManager().popBackStack();
                return;
            case R.id.top_bar_next_button: {
                showKeyboard(false);
                PhotoFrameActivity activity = (PhotoFrameActivity) getActivity();
                // The fragment is popped before the sticker is built, but the activity stays the
                // host, so canvasLayout is still reachable.
                activity.getSupportFragmentManager().popBackStack();
                TextStickerView sticker = new TextStickerView(activity);
                sticker.setText(etForText.getText().toString());
                // Without a picked font the sticker keeps its own default typeface.
                if (typeface != null) {
                    sticker.setTypefaceN(typeface);
                }
                sticker.setTextColor(textColor);
                activity.deselectSticker();
                // The sticker handles its own touches, so only a touch that starts on its text box
                // selects and drags it.
                sticker.setOnTouchListener(sticker);
                activity.canvasLayout.addView(sticker);
                // Save sends this sticker a cancel, so its selection border is not saved.
                PhotoFrameActivity.touchedView = sticker;
                return;
            }
        }
    }

    /**
     * One row per font of R.array.fontcategory, each written in its own font; the picked row is
     * in colorAccent.
     */
    public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(Util.inflate(parent, R.layout.item_text, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The font file is read from assets again on every bind, giving each row a preview in
            // its own font.
            final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fontList.get(position));
            TextView tvOffline = holder.itemView.findViewById(R.id.tvOffline);
            tvOffline.setText("Wish you Happy Birthday");
            tvOffline.setTypeface(font);
            tvOffline.setTextColor(getResources().getColor(selectedFont == position ? R.color.colorAccent : R.color.colorAccent1));
            tvOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at tap time, because the position passed to
                    // bind can be stale by then; notifyDataSetChanged then rebinds every row, so
                    // the old highlight clears.
                    selectedFont = holder.getAdapterPosition();
                    typeface = font;
                    etForText.setTypeface(font);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return fontList.size();
        }
    }

    /**
     * Colour swatches; the picked one is ringed and becomes the text colour.
     */
    public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(Util.inflate(parent, R.layout.item_color, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The oval is given an intrinsic size from the dimen so the ImageView draws it at that
            // size rather than as an empty shape.
            ShapeDrawable swatch = new ShapeDrawable(new OvalShape());
            int size = (int) getResources().getDimension(R.dimen.threefive);
            swatch.setIntrinsicWidth(size);
            swatch.setIntrinsicHeight(size);
            swatch.getPaint().setColor(colors[position]);
            ImageView imageView = holder.itemView.findViewById(R.id.imageView);
            imageView.setImageDrawable(swatch);
            // INVISIBLE rather than GONE keeps every cell the same size whether or not it is
            // ringed.
            holder.itemView.findViewById(R.id.imageViewSelected).setVisibility(selectedColor == position ? View.VISIBLE : View.INVISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = holder.getAdapterPosition();
                    // For example, tapping the second swatch sets selectedColor to 1 and textColor
                    // to Color.BLACK, and the typed text changes at once.
                    textColor = colors[selectedColor];
                    etForText.setTextColor(textColor);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }
}
