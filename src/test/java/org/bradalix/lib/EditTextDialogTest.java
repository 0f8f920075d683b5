/*
 * Opens EditTextDialog over the started game and checks what it sends through received. Confirm
 * sends "3000 <id> 1 <text>", an editor action sends "3000 <id> 2 <text>", and keyboard changes
 * send "ime <height>". find picks the first view of a type in a depth-first walk of the dialog's
 * decor view. keyboard imitates the keyboard by shrinking the default display and firing a global
 * layout. Constructor arguments choose the input type, length filter and whether the dialog stays
 * open after an action, and a cutout given through GameHost moves a margin to the cutout's side.
 */
package org.bradalix.lib;

import android.graphics.Insets;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravel.xgame.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditTextDialogTest extends GameHost {

    /**
     * Pre-order and depth-first: a matching parent wins over its children, so searching for
     * TextView can return an EditText when no plain TextView comes first.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private EditTextDialog open(MainActivity activity, int actionFlags) {
        EditTextDialog dialog = new EditTextDialog(activity, 7, "名字", "abc", "hint", 1, 1, actionFlags, 1, 5, 1);
        // Registered as the active dialog before showing, because closing is expected to clear
        // activeDialog back to null.
        EditTextDialog.activeDialog = dialog;
        dialog.show();
        // Idles the main looper for 200 ms so that posted show and focus work has run before
        // anything is asserted.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return dialog;
    }

    /**
     * The visible frame, which Robolectric takes from the display, loses the keyboard's height.
     */
    private static void keyboard(View field, int screenHeight, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screenHeight - height);
        // The global layout dispatch makes the dialog re-measure against the new display height.
        field.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void confirmSendsTheTextWithCode1AndCloses() {
        MainActivity activity = startGame();
        EditTextDialog dialog = open(activity, 0);
        View root = dialog.getWindow().getDecorView();
        EditText field = find(root, EditText.class);
        assertEquals("名字", find(root, TextView.class).getText().toString());
        assertEquals("abc", field.getText().toString());
        assertEquals("hint", field.getHint().toString());
        assertEquals(1, field.getSelectionStart());
        assertTrue(field.hasFocus());

        field.setText("hello");
        // Clearing the flags first lets the test see that closing restores immersive sticky mode.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        find(root, Button.class).performClick();
        // Confirm sends "ime 0" first and then the result: id 7, code 1 and the field's text.
        assertEquals(List.of("ime 0", "3000 7 1 hello"), received);
        assertFalse(dialog.isShowing());
        assertNull(EditTextDialog.activeDialog);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void anEditorActionSendsCode2AndClearsTheFieldStayingOpenWithFlagBit0() {
        MainActivity activity = startGame();
        // Action flag bit 0 keeps the dialog open and clears the field after sending code 2.
        EditTextDialog staying = open(activity, 1);
        EditText field = find(staying.getWindow().getDecorView(), EditText.class);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of("3000 7 2 abc"), received);
        assertEquals("", field.getText().toString());
        assertTrue(staying.isShowing());

        EditTextDialog closing = open(activity, 0);
        find(closing.getWindow().getDecorView(), EditText.class).onEditorAction(EditorInfo.IME_ACTION_GO);
        // received still holds the first dialog's message; without bit 0 the result comes before
        // "ime 0", the reverse of confirm's order.
        assertEquals(List.of("3000 7 2 abc", "3000 7 2 abc", "ime 0"), received);
        assertFalse(closing.isShowing());
    }

    @Test
    public void theKeyboardHeightGoesToTheGameAndAClosedKeyboardClosesWithoutAResult() {
        MainActivity activity = startGame();
        EditTextDialog dialog = open(activity, 0);
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        int screenHeight = dialog.getScreenHeight();

        // A keyboard height of 0 before any keyboard has shown sends nothing and leaves the dialog
        // open.
        keyboard(field, screenHeight, 0);
        assertTrue(received.isEmpty());
        assertTrue(dialog.isShowing());

        keyboard(field, screenHeight, 200);
        // The reported height is the keyboard height plus the field's own height, 200 +
        // field.getHeight().
        assertEquals(List.of("ime " + (200 + field.getHeight())), received);

        // Once a keyboard has shown, a return to 0 sends "ime 0" and closes the dialog without any
        // 3000 result.
        keyboard(field, screenHeight, 0);
        assertEquals("ime 0", received.get(1));
        assertEquals(2, received.size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void kindAndVariantMapToTheInputTypeWithItsLimits() {
        MainActivity activity = startGame();
        EditText field = find(open(activity, 0).getWindow().getDecorView(), EditText.class);
        // The arguments given in open produce password and email variations on text input, a Done
        // action without extract UI, and a length filter of 5.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_CLASS_TEXT, field.getInputType());
        assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE, field.getImeOptions());
        assertEquals(5, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());

        // These arguments give multi-line text with no length filter, and no TextView comes before
        // the field in the tree, so find returns the EditText for both types.
        EditTextDialog multiLine = new EditTextDialog(activity, 8, "", "", "", 0, 0, 0, 0, 0, -1);
        multiLine.show();
        EditText text = find(multiLine.getWindow().getDecorView(), EditText.class);
        assertEquals(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT, text.getInputType());
        assertEquals(0, text.getFilters().length);
        assertSame(text, find(multiLine.getWindow().getDecorView(), TextView.class));

        // Changing the sixth argument to 2 switches to signed number input.
        EditTextDialog number = new EditTextDialog(activity, 9, "", "", "", 2, 0, 0, 0, 0, -1);
        number.show();
        assertEquals(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER,
                find(number.getWindow().getDecorView(), EditText.class).getInputType());
    }

    @Test
    public void theNotchMarginGoesToTheSideThatTheCutoutNames() {
        MainActivity activity = startGame();
        giveCutout(activity, Insets.of(40, 0, 0, 0), new Rect(0, 100, 40, 200));
        View left = find(open(activity, 0).getWindow().getDecorView(), EditText.class);
        // The field's left margin is the base 10 plus the 40-pixel left safe inset.
        assertEquals(10 + 40, ((LinearLayout.LayoutParams) left.getLayoutParams()).leftMargin);

        // A right-side cutout makes getCutoutSide answer 1, and the extra 40 pixels move to the
        // confirm button's right margin.
        giveCutout(activity, Insets.of(0, 0, 40, 0), new Rect(280, 100, 320, 200));
        assertEquals(1, activity.getCutoutSide());
        View confirm = find(open(activity, 0).getWindow().getDecorView(), Button.class);
        assertEquals(10 + 40, ((LinearLayout.LayoutParams) confirm.getLayoutParams()).rightMargin);
    }
}
