/*
 * Shows a fullscreen translucent dialog with an optional title, one text field and a confirm
 * button pinned to the bottom of the screen. It reports the typed text and the soft keyboard's
 * height through EvtHelper. The constructor only stores the request; onCreate builds the views,
 * maps the integer kind, variant, IME action and length codes to Android input settings, and wires
 * four listeners. A layout listener reports the keyboard height while it is up and closes the
 * dialog once it goes down again. The IME action, the button and a tap on the content area are the
 * other ways out, and every close path here calls dismissDialog and then clears activeDialog.
 */
package org.bradalix.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jyonlinewsttxxb.ggws.R;

public class EditTextDialog extends Dialog {
    /**
     * Static handle on the open dialog. Every close path in this class sets it to null after
     * dismissDialog.
     */
    public static EditTextDialog activeDialog;
    private final int requestId;
    private TextView titleView;
    private EditText inputField;
    private Button confirmButton;
    private final String titleText;
    private final String initialText;
    private final String hint;
    /**
     * Selects the base input type in onCreate from codes 0..6. Code 0 is multi-line text, and it
     * also makes the input row fill the height left over by the title.
     */
    private final int inputKind;
    /**
     * Codes 1..5 add password, no-suggestion or capitalisation flags; any other value adds only
     * the text class, and only when the kind gave none.
     */
    private final int inputVariant;
    /**
     * Only bit 0 is read: when it is set, an IME action sends the text but keeps the dialog open.
     */
    private final int actionFlags;
    /**
     * Codes 1..4 pick Done, Send, Search or Go; any other value gives None.
     */
    private final int imeActionCode;
    /**
     * Zero or negative means no length limit.
     */
    private final int maxLength;
    /**
     * Cursor index applied once the field takes focus; values outside 0..length-1 put the cursor
     * at the end.
     */
    private final int initialCursor;
    /**
     * Set in onCreate and OR-ed together into the field's input type. A kind outside 0..6 leaves
     * kindFlags as it was, which is 0 on first creation.
     */
    private int kindFlags;
    private int variantFlags;

    /**
     * Set once a keyboard tall enough to count has been seen. Until then, the layout listener does
     * not close the dialog on a short measurement, such as the first layout pass before the
     * keyboard opens.
     */
    public boolean keyboardShown = false;

    /**
     * 0 means not yet measured; see getScreenHeight.
     */
    private int cachedScreenHeight = 0;

    public EditTextDialog(Context context, int requestId, String title, String text, String hint,
                          int kind, int variant, int actionFlags, int imeAction, int maxLength, int cursorPos) {
        // The translucent fullscreen theme lets the root layout cover the screen, so taps outside
        // the input row reach the content view's click listener.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.requestId = requestId;
        this.titleText = title;
        this.initialText = text;
        this.hint = hint;
        this.inputKind = kind;
        this.inputVariant = variant;
        this.actionFlags = actionFlags;
        this.imeActionCode = imeAction;
        this.maxLength = maxLength;
        this.initialCursor = cursorPos;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so it must run while the dialog window still exists;
        // dismissDialog therefore calls it before dismiss.
        imm.hideSoftInputFromWindow(this.inputField.getWindowToken(), 0);
    }

    /**
     * Example: at density 2.75, 10 dp is 27.5 and rounds to 28 px.
     */
    private int dpToPx(float dp) {
        return Math.round(getContext().getResources().getDisplayMetrics().density * dp);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.inputField, 0);
    }

    /**
     * The activity is told first, then the keyboard is hidden while the window token is still
     * valid. After that the window is removed, and finally the native side is told the IME height
     * is back to 0.
     */
    public void dismissDialog() {
        EvtHelper.getActivity().onEditTextDialogClosed();
        hideKeyboard();
        dismiss();
        EvtHelper.nativeNotifyImeHeight(0);
    }

    /**
     * Reads the display height once and caches it. A reading of 0 is not cached, so the next call
     * measures again.
     */
    public int getScreenHeight() {
        if (cachedScreenHeight > 0) {
            return cachedScreenHeight;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        cachedScreenHeight = metrics.heightPixels;
        return cachedScreenHeight;
    }

    public boolean isFillWidth() {
        return inputKind == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.BOTTOM);

        LinearLayout.LayoutParams anchorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // titleText must not be null, since isEmpty would throw. An empty title adds no title view
        // and leaves titleView null.
        if (!titleText.isEmpty()) {
            titleView = new TextView(getContext());
            titleView.setBackgroundColor(Color.argb(128, 0, 0, 0));

            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The title gets the notch height on both sides, while the input row adds it only on
            // the side that getCutoutSide names.
            titleParams.leftMargin = titleParams.rightMargin = dpToPx(10) + EvtHelper.mScreenNotchHeight;

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            root.addView(titleView, titleParams);
        }

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.RIGHT);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // In the vertical root, a weight of 1 makes the row take all the height left below the
        // title.
        if (isFillWidth()) {
            containerParams.weight = 1.0f;
        }

        int leftNotchOffset = 0;
        int rightNotchOffset = 0;

        // A getCutoutSide value of 0 puts the notch margin left of the field; any other value puts
        // it right of the button.
        if (EvtHelper.mScreenNotchHeight > 0) {
            if (EvtHelper.getActivity().getCutoutSide() == 0) {
                leftNotchOffset = EvtHelper.mScreenNotchHeight;
            } else {
                rightNotchOffset = EvtHelper.mScreenNotchHeight;
            }
        }

        inputField = new EditText(getContext());
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        inputParams.weight = 1.0f;
        inputParams.leftMargin = dpToPx(10) + leftNotchOffset;
        inputParams.rightMargin = dpToPx(6);
        inputField.setHint(hint);
        container.addView(inputField, inputParams);

        confirmButton = new Button(getContext());
        confirmButton.setText(R.string.CompleteText);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonParams.leftMargin = 0;
        buttonParams.rightMargin = dpToPx(10) + rightNotchOffset;
        container.addView(confirmButton, buttonParams);

        root.addView(container, containerParams);
        setContentView(root, anchorParams);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (titleView != null) {
            titleView.setText(titleText);
        }

        inputField.setText(initialText);
        int imeOptions = inputField.getImeOptions();
        // NO_EXTRACT_UI keeps the IME from replacing the dialog with its own fullscreen editor in
        // landscape. The options are read back so the action chosen below is OR-ed onto this flag.
        inputField.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        imeOptions = inputField.getImeOptions();

        switch (inputKind) {
            case 0:
                kindFlags = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
                break;
            case 1:
                kindFlags = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
                break;
            case 2:
                kindFlags = InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
                break;
            case 3:
                kindFlags = InputType.TYPE_CLASS_PHONE;
                break;
            case 4:
                kindFlags = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
                break;
            case 5:
                kindFlags = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER;
                break;
            case 6:
                kindFlags = InputType.TYPE_CLASS_TEXT;
                break;
        }

        switch (inputVariant) {
            case 1:
                variantFlags = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                break;
            case 2:
                variantFlags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT;
                break;
            case 3:
                variantFlags = InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT;
                break;
            case 4:
                variantFlags = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT;
                break;
            case 5:
                variantFlags = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT;
                break;
            default:
                // The text class only where the kind gives none: OR-ed into the number class it
                // makes the phone class.
                variantFlags = InputType.TYPE_TEXT_VARIATION_NORMAL | (kindFlags == 0 ? InputType.TYPE_CLASS_TEXT : 0);
                break;
        }

        // Example: kind 4 with variant 4 gives the URI variation, the cap-sentences flag and the
        // text class together.
        inputField.setInputType(variantFlags | kindFlags);

        switch (imeActionCode) {
            case 1:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_DONE);
                break;
            case 2:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEND);
                break;
            case 3:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEARCH);
                break;
            case 4:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_GO);
                break;
            default:
                inputField.setImeOptions(imeOptions | EditorInfo.IME_ACTION_NONE);
                break;
        }

        // Replaces any filters the field had with a single length limit.
        if (maxLength > 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(maxLength);
            inputField.setFilters(filters);
        }

        inputField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = getScreenHeight();
                Rect rect = new Rect();
                inputField.getWindowVisibleDisplayFrame(rect);
                // Example: a screen height of 1080, a visible frame bottom of 500 and a field
                // height of 100 give 1080 - 400 = 680. That is at least 360, so the keyboard
                // counts as shown and 680 is reported. With the keyboard gone the bottom returns
                // to 1080, and the result is 100.
                int keyboardHeight = screenHeight - (rect.bottom - inputField.getHeight());
                // Below a third of the screen height the keyboard counts as hidden, and the dialog
                // closes only if a keyboard was seen before.
                if (keyboardHeight < screenHeight / 3) {
                    if (keyboardShown) {
                        dismissDialog();
                        activeDialog = null;
                    }
                } else {
                    keyboardShown = true;
                    // Sent on every layout pass while the keyboard stays up, so the native side
                    // also sees changes in its size.
                    EvtHelper.nativeNotifyImeHeight(keyboardHeight);
                }
            }
        });

        // Runs on the UI thread handler 200 ms after onCreate posts it, and sets focus, cursor and
        // keyboard in that order.
        EvtHelper.getUIThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputField.requestFocus();
                // Example: with the text "abc", a cursor of 1 lands after "a", while -1, 3 or 5
                // all land at 3, the end.
                if (initialCursor >= 0 && initialCursor < inputField.length()) {
                    inputField.setSelection(initialCursor);
                } else {
                    inputField.setSelection(inputField.length());
                }
                showKeyboard();
            }
        }, 200);

        // Each listed IME action reports the text with result code 2, then empties the field so a
        // dialog kept open by bit 0 of actionFlags starts blank. Other action ids, such as
        // IME_NULL from an Enter key, return false and leave default handling in place.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i("xgame-log", "EditAction " + actionId + ", event " + event);
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NONE:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_GO:
                        EvtHelper.setEditTextDialogResult(requestId, inputField.getText().toString(), 2);
                        inputField.setText("");
                        if ((actionFlags & 1) == 0) {
                            dismissDialog();
                            activeDialog = null;
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        // Reads the text before closing, then reports it with result code 1 after the dialog is
        // gone.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = inputField.getText().toString();
                dismissDialog();
                activeDialog = null;
                EvtHelper.setEditTextDialogResult(requestId, text, 1);
            }
        });

        // A tap on the empty area of the content view closes the dialog without reporting any
        // result.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                activeDialog = null;
            }
        });
    }
}
