package com.editor.tools.text;

import android.graphics.Color;
import android.view.View;

import com.valrelin.bdayphotocake.PhotoFrameActivity;
import com.valrelin.bdayphotocake.R;
import com.valrelin.bdayphotocake.TextStickerView;

/**
 * The photo frame text editor, hosted by PhotoFrameActivity: it closes itself on that host and puts
 * the new text sticker on the host's canvas.
 */
public class TextEditorFragment extends com.valrelin.bdayphotocake.photoframe.text.TextEditorFragment {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back_button:
                if (keyboardVisible) {
                    hideKeyboard();
                }
                getActivity().getSupportFragmentManager().popBackStack();
                return;

            case R.id.top_bar_next_button: {
                if (keyboardVisible) {
                    hideKeyboard();
                }
                PhotoFrameActivity activity = (PhotoFrameActivity) getActivity();
                activity.getSupportFragmentManager().popBackStack();

                // The same colour rule as the photo frame editor's.
                if (!hasBackgroundColor) {
                    backgroundColor = 0;
                } else if (selectedColorIndex == 0) {
                    textColor = Color.BLACK;
                } else {
                    textColor = Color.WHITE;
                }

                TextStickerView sticker = new TextStickerView(activity);
                sticker.setText(etForText.getText().toString());
                if (typeface != null) {
                    sticker.setTypefaceN(typeface);
                }
                if (backgroundColor != 0) {
                    sticker.setBackTextColor(backgroundColor);
                }
                sticker.setTextColor(textColor != 0 ? textColor : Color.WHITE);
                activity.deselectSticker();
                sticker.setOnTouchListener(sticker);
                activity.canvasLayout.addView(sticker);
                // Save cancels the touch of this sticker so its selection is not drawn.
                PhotoFrameActivity.touchedView = sticker;
                return;
            }

            default:
                super.onClick(view);
        }
    }
}
