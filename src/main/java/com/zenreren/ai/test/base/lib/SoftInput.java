/*
 * Helpers for the soft keyboard and text input of an activity. They hide the keyboard when a touch
 * lands outside the focused EditText, show it for a view, and build an input filter that rejects
 * text with characters outside a fixed set and can enforce a length limit. They also detect
 * keyboard open and close from layout changes of the content view, and block copy and paste on an
 * EditText. Every method is static and keeps no shared state. The keyboard detector holds its
 * state inside the listener it returns, and that listener must later be passed to
 * removeKeyBoardListener for the same activity.
 */
package com.zenreren.ai.test.base.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoftInput {

    /**
     * If the motion event not in EditText view,hide the input method.
     * Please use {@link android.app.Activity#dispatchTouchEvent(MotionEvent)}
     * EXAMPLE:
     * <pre>
     *     {@code @Override}
     *     public boolean dispatchTouchEvent(MotionEvent ev) {
     *        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
     *            if(SoftInput.shouldHideInput(getCurrentFocus(), ev)) {
     *                  SoftInput.hideSoftInput(getCurrentFocus().getWindowToken(),getApplicationContext());
     *            }
     *        }
     *       return super.dispatchTouchEvent(ev);
     *     }
     * </pre>
     */
    public static boolean shouldHideInput(View v, MotionEvent ev) {
        // Only an EditText can trigger hiding; a null view or any other view returns false, so the
        // keyboard is left as it is.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The view's bounds in window coordinates are compared with the event's coordinates,
            // and the strict comparisons count a touch exactly on an edge as outside. For example,
            // left 100 and width 200 give right 300, so x 300 returns true, while x 150 with y
            // inside returns false.
            return !(ev.getX() > left) || !(ev.getX() < right)
                    || !(ev.getY() > top) || !(ev.getY() < bottom);
        }
        return false;
    }

    /**
     * hide soft input.
     */
    public static void hideSoftInput(IBinder token, Context ctx) {
        // A null token makes this a no-op. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown
        // with SHOW_FORCED.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager)
                    ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * show soft input.
     */
    public static void showSoftInput(Context ctx, View v) {
        InputMethodManager manager = (InputMethodManager)
                ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 asks for a plain, unforced show.
        manager.showSoftInput(v, 0);
    }

    /**
     * @return the InputFilter that can Filter Emoji.
     */
    public static InputFilter getEmojiFilter() {
        // A limit of 0 turns off the length check, leaving only the character check.
        return getEmojiFilter(0);
    }

    /**
     * @param limit the input box's content length limit.
     * @return the InputFilter that can Filter Emoji.
     */
    public static InputFilter getEmojiFilter(final int limit) {
        return new InputFilter() {
            // The class is negated, so the pattern finds any single character outside the listed
            // ranges, which include carriage return and line feed. One such character anywhere is
            // enough to reject.
            Pattern pattern = Pattern.compile("[^ -~\u00a0-\u00be\u2e80-\ua4cf\uf900-\ufaff\ufe30-\ufe4f\uff00-\uffef\u2000-\u201f\r\n]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The matcher runs over the whole source sequence, not only the start to end
                // slice.
                Matcher matcher = pattern.matcher(source);
                if (matcher.find()) {
                    // Returning an empty string discards the entire insertion rather than
                    // stripping only the offending characters.
                    return "";
                }
                if (limit > 0) {
                    String value = dest.toString();
                    int restCount = limit;
                    int destLen;
                    // The full current text length is compared with the limit, so a field already
                    // at the limit rejects everything. With limit 10 and 8 characters present, a
                    // 2-character insertion reaches 10 and is kept, while a 3-character one
                    // reaches 11 and is dropped whole rather than truncated.
                    if ((destLen = value.length()) >= (restCount -= 0)) {
                        return "";
                    } else {
                        int sourceLen = source.length();
                        if (destLen + sourceLen > restCount) {
                            return "";
                        }
                    }
                }
                // Returning null tells the framework to accept the source unchanged.
                return null;
            }
        };
    }

    /**
     * When system keyboard status change,callback {@link OnKeyBoardStateChangeListener}
     * Please remember use {@link SoftInput#removeKeyBoardListener(Activity, ViewTreeObserver.OnGlobalLayoutListener)}
     * or {@link ViewTreeObserver#removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener)} if u
     * not need this listener.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener listenKeyBoard(Activity activity, OnKeyBoardStateChangeListener listener) {
        // The activity's content view must already be set, because the listener attaches to the
        // first child of the android.R.id.content frame.
        FrameLayout parent = (FrameLayout) activity.findViewById(android.R.id.content);
        final View child = parent.getChildAt(0);
        ViewTreeObserver.OnGlobalLayoutListener o = new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean isFirst = true;
            int contentHeight;
            private int usableHeightPrevious;

            @Override
            public void onGlobalLayout() {
                if (isFirst) {
                    contentHeight = child.getHeight();
                    isFirst = false;
                }
                // The visible frame height is remeasured on every layout pass, but the callback
                // only fires when it differs from the last value. Since that value starts at 0,
                // the first layout always reports a state.
                int usableHeightNow = computeUsableHeight();
                if (usableHeightNow != usableHeightPrevious) {
                    int usableHeightSansKeyboard = child.getRootView().getHeight();
                    int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                    // Losing more than a quarter of the root view's height counts as the keyboard
                    // being open. With root 2000 and visible 1200 the difference is 800 > 500,
                    // reported as open with size 800. With visible 1900 the difference is 100,
                    // reported as closed with size 0.
                    if (heightDifference > (usableHeightSansKeyboard / 4)) {
                        // keyboard probably just became visible
                        if (listener != null) {
                            listener.onKeyBoardStateChange(true, heightDifference);
                        }

                    } else {
                        // keyboard probably just became hidden
                        if (listener != null) {
                            listener.onKeyBoardStateChange(false, 0);
                        }
                    }
                    usableHeightPrevious = usableHeightNow;
                }
            }

            private int computeUsableHeight() {
                Rect r = new Rect();
                /*
                Fill the rectangle pointed to by r with the visible display
                frame within the window (the area in which we want to place views)
                 */
                child.getWindowVisibleDisplayFrame(r);
                return (r.bottom - r.top);
            }
        };

        // The same listener object is returned so the caller can later unregister it.
        child.getViewTreeObserver().addOnGlobalLayoutListener(o);
        return o;
    }

    public static void removeKeyBoardListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener keyBoardListener) {
        // This must find the same first child as listenKeyBoard did; if the content view was
        // replaced since then, removal targets a different observer.
        FrameLayout parent = (FrameLayout) activity.findViewById(android.R.id.content);
        parent.getChildAt(0).getViewTreeObserver()
                .removeOnGlobalLayoutListener(keyBoardListener);
    }

    /**
     * disable copy and paste
     */
    public static void disableCopyAndPaste(final EditText editText) {
        if (editText == null)
            return;
        // Consuming the long click and marking the view not long-clickable shuts off the
        // long-press route into text selection.
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        editText.setLongClickable(false);

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each press, reflection sets the insertion and selection controller flags of
                // the TextView's internal Editor object to false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Field mEditor;
                    try {
                        mEditor = TextView.class.getDeclaredField("mEditor");
                        mEditor.setAccessible(true);
                        Object editor = mEditor.get(editText);

                        Class<?> clazz = Class.forName("android.widget.Editor");

                        Field mInsertionControllerEnabled = clazz.getDeclaredField("mInsertionControllerEnabled");
                        mInsertionControllerEnabled.setAccessible(true);
                        mInsertionControllerEnabled.set(editor, false);

                        Field mSelectionControllerEnabled = clazz.getDeclaredField("mSelectionControllerEnabled");
                        mSelectionControllerEnabled.setAccessible(true);
                        mSelectionControllerEnabled.set(editor, false);

                    } catch (NoSuchFieldException
                            | IllegalAccessException
                            | ClassNotFoundException
                            e) {
                        // If a field or the class is absent on the running platform, the exception
                        // is only printed and the field keeps its normal behaviour.
                        e.printStackTrace();
                    }
                }
                // Returning false lets the touch continue to the EditText, so focus and cursor
                // placement still work.
                return false;
            }
        });

        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false from onCreateActionMode cancels the action mode, so no cut, copy
                // or paste menu opens for a selection.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    /**
     * Callback for system keyboard state.
     */
    public interface OnKeyBoardStateChangeListener {
        /**
         * @param isOpen       true if the keyboard has opened.
         * @param keyBoardSize the height of the keyboard.
         */
        void onKeyBoardStateChange(boolean isOpen, int keyBoardSize);
    }
}
