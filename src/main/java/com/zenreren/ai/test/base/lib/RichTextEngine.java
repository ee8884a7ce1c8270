/*
 * Parsing runs synchronously on the caller's thread and delivers once at the end. Each loaded
 * image then triggers another delivery of the same Spanned, whose placeholder now has real bounds,
 * so the text reflows as images arrive. Both public fromHtml methods share one private fromHtml.
 * Only the TextView one knows a view width to cap images at; the Context one uses the screen
 * width. Click handling is added to a fresh copy on every delivery, so clickable spans never pile
 * up on the shared result.
 */
package com.zenreren.ai.test.base.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.xml.sax.XMLReader;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Renders question HTML into a TextView. Images (<img src>) load asynchronously with Glide and the
 * text is set again as each one arrives, scaled by screen density and never wider than the
 * view. Text wrapped in the custom tag <ui>, the numbered blanks of fill-in questions, can be made
 * clickable: a click reports the blank's 0-based order.
 */
public class RichTextEngine {
    /**
     * Matched case-insensitively in IndexTagHandler. The tag is not standard HTML, so Html hands
     * it to the tag handler.
     */
    private static final String TAG_INDEX = "ui";

    public interface OnTextRichCallback {
        /**
         * Called once the text is parsed and again each time one of its images has loaded.
         */
        void onRich(Spanned spanned, LinkMovementMethod movementMethod);
    }

    public interface OnClickSpannedListener {
        void onClick(int index);
    }

    /**
     * Renders html into textView; with clickable, the <ui> blanks call listener on click.
     */
    public void fromHtml(final TextView textView, String html, final boolean clickable,
                         final OnClickSpannedListener listener) {
        fromHtml(textView.getContext(), html, new OnTextRichCallback() {
            @Override
            public void onRich(Spanned spanned, LinkMovementMethod movementMethod) {
                if (clickable) {
                    // The movement method is set only for clickable text, because it is what
                    // routes taps to ClickableSpan.
                    textView.setMovementMethod(movementMethod);
                }
                // Runs again for every loaded image, replacing the text with a copy that is
                // measured again.
                textView.setText(spanned);
            }
        }, clickable, listener, textView);
    }

    /**
     * Parses html and hands the result to callback, which decides how to show it; clickable and
     * listener make the <ui> blanks clickable in the spanned text passed on.
     */
    public void fromHtml(Context context, String html, OnTextRichCallback callback, boolean clickable,
                         OnClickSpannedListener listener) {
        // No view is passed, so loaded images are capped at the screen width.
        fromHtml(context, html, callback, clickable, listener, null);
    }

    /**
     * Copies spanned and makes each <ui> blank clickable; the click reports the blank's 0-based
     * order in the text.
     */
    public Spannable setClickSpanned(Spanned spanned, final OnClickSpannedListener listener) {
        SpannableString spannable = new SpannableString(spanned);
        // A null listener still gets a copy, without click handling.
        if (listener == null) {
            return spannable;
        }
        // getSpans does not guarantee text order, so the spans are sorted by start before they are
        // numbered.
        final IndexSpan[] spans = spannable.getSpans(0, spannable.length(), IndexSpan.class);
        // A final alias, so the anonymous comparator can read the copy.
        final SpannableString sorted = spannable;
        Arrays.sort(spans, new Comparator<IndexSpan>() {
            @Override
            public int compare(IndexSpan o1, IndexSpan o2) {
                return sorted.getSpanStart(o1) - sorted.getSpanStart(o2);
            }
        });
        for (int i = 0; i < spans.length; i++) {
            // Copied into a final local so each span reports its own position; the third blank in
            // the text reports 2.
            final int index = i;
            int start = spannable.getSpanStart(spans[i]);
            int end = spannable.getSpanEnd(spans[i]);
            // Click spans are added only to the copy, so the Spanned passed in keeps just its
            // IndexSpans.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    listener.onClick(index);
                }

                // Not calling super skips the link colour and underline that the default
                // implementation would apply.
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // 保留原有颜色，不加下划线
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private void fromHtml(Context context, String html, final OnTextRichCallback callback, final boolean clickable,
                          final OnClickSpannedListener listener, final TextView textView) {
        final Context appContext = context.getApplicationContext();
        // A one-element array, so that image callbacks created before parsing finishes can read
        // the final result.
        final Spanned[] result = new Spanned[1];
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Returned at once with zero bounds, so the image takes no space until its bitmap
                // arrives.
                final UrlDrawable drawable = new UrlDrawable();
                if (TextUtils.isEmpty(source)) {
                    // An empty src is never loaded and stays an empty placeholder.
                    return drawable;
                }
                // Loaded through the application context, so the request follows the application
                // lifecycle rather than an activity's.
                Glide.with(appContext).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        drawable.setBitmap(appContext, resource, getMaxWidth(appContext, textView));
                        // Glide can answer from memory inside into(), which runs during
                        // Html.fromHtml before result[0] is set. An image that arrives that early
                        // is covered by the delivery after parsing.
                        if (result[0] != null) {
                            deliver(result[0], callback, clickable, listener);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
                return drawable;
            }
        };
        String text = html == null ? "" : html;
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // LEGACY mode separates block elements with blank lines, as the pre-N overload below
            // does.
            spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, imageGetter, new IndexTagHandler());
        } else {
            spanned = Html.fromHtml(text, imageGetter, new IndexTagHandler());
        }
        // Stored before the first delivery so that later image loads deliver the same trimmed text
        // again.
        result[0] = trimEnd(spanned);
        deliver(result[0], callback, clickable, listener);
    }

    private void deliver(Spanned spanned, OnTextRichCallback callback, boolean clickable,
                         OnClickSpannedListener listener) {
        // LinkMovementMethod.getInstance is declared to return MovementMethod, hence the cast.
        callback.onRich(clickable ? setClickSpanned(spanned, listener) : spanned,
                (LinkMovementMethod) LinkMovementMethod.getInstance());
    }

    /**
     * Drops the line breaks that closing block tags such as </p> leave at the end.
     */
    private static Spanned trimEnd(Spanned spanned) {
        int end = spanned.length();
        // For example, a text with two line breaks after its last character loses both, and a text
        // that is all whitespace ends up empty.
        while (end > 0 && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        // The original is returned untouched when nothing trails. Otherwise a copy keeps the spans
        // that fall inside the shorter range.
        return end == spanned.length() ? spanned : new SpannableStringBuilder(spanned, 0, end);
    }

    private static int getMaxWidth(Context context, TextView textView) {
        if (textView != null) {
            // The width is 0 until the view has been laid out, so the screen width is used until
            // then.
            int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (width > 0) {
                return width;
            }
        }
        return ScreenSizeUtil.getScreenWidth(context);
    }

    /**
     * Marks the text of one <ui> blank.
     */
    private static class IndexSpan {
    }

    private static class IndexTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (!TAG_INDEX.equalsIgnoreCase(tag)) {
                return;
            }
            // Positions refer to the text emitted so far, so the opening mark sits where the
            // blank's text will begin.
            int length = output.length();
            if (opening) {
                // MARK_MARK keeps the zero-length mark in place as text is appended after it. The
                // flag also marks the span as still open.
                output.setSpan(new IndexSpan(), length, length, Spanned.SPAN_MARK_MARK);
            } else {
                // The loop searches from the end, so each close pairs with the latest open mark
                // and nested ui tags close inside-out.
                IndexSpan[] spans = output.getSpans(0, length, IndexSpan.class);
                // 最后一个未闭合的标记
                for (int i = spans.length - 1; i >= 0; i--) {
                    if (output.getSpanFlags(spans[i]) == Spanned.SPAN_MARK_MARK) {
                        int start = output.getSpanStart(spans[i]);
                        output.removeSpan(spans[i]);
                        // An empty ui pair is dropped, so it takes no click index.
                        if (start < length) {
                            output.setSpan(new IndexSpan(), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Placeholder returned to Html at once; it draws the image when Glide has loaded it.
     */
    private static class UrlDrawable extends Drawable {
        private Drawable mDrawable;

        void setBitmap(Context context, Bitmap bitmap, int maxWidth) {
            float density = context.getResources().getDisplayMetrics().density;
            // Bitmap pixels are treated as dp: a 300x200 bitmap at density 2 becomes 600x400.
            int width = (int) (bitmap.getWidth() * density);
            int height = (int) (bitmap.getHeight() * density);
            if (width > maxWidth && width > 0) {
                // Scaled down with the aspect ratio kept: 600x400 with maxWidth 500 gives 500x333,
                // the integer division dropping the fraction.
                height = height * maxWidth / width;
                width = maxWidth;
            }
            mDrawable = new BitmapDrawable(context.getResources(), bitmap);
            mDrawable.setBounds(0, 0, width, height);
            // The placeholder's own bounds give the image its space in the next layout;
            // mDrawable's bounds decide where the bitmap is drawn.
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
