/*
 * Custom view that draws one string with StaticLayout and shrinks the font until the text wraps
 * into at most maxLine lines. loadAttributes reads the line limit, colour, minimum size and text
 * from XML. onDraw starts with the content height as the font size and steps down by 0.1 px. If a
 * minimum is set and reached while the text is still too long, it trims characters and adds "…".
 * The result is centred in the padded area. Each setter stores its value and calls postInvalidate,
 * so the next onDraw uses it.
 */
package com.welbefen.lib.ui.ftv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.welbefen.lib.style.R;

/**
 * 按最大行数自动缩小字号的文本控件，缩到最小字号仍放不下时截断并加"…"
 *
 */
public class FixedTextView extends View {

    private int maxLine;
    private int textColor;
    private float minTextSize;
    private String text;
    private TextPaint textPaint;

    public FixedTextView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public FixedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public FixedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FixedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // attrs is null for the one-argument constructor, and then every attribute falls back to
        // its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedTextView);
        // Defaults are one line and #333333. A minimum size of -1 means onDraw's loop only keeps
        // the size above zero; text may be null.
        maxLine = typedArray.getInt(R.styleable.FixedTextView_ftvMaxLine, 1);
        textColor = typedArray.getColor(R.styleable.FixedTextView_ftvTextColor, Color.parseColor("#333333"));
        minTextSize = typedArray.getDimension(R.styleable.FixedTextView_ftvMinTextSize, -1);
        text = typedArray.getString(R.styleable.FixedTextView_ftvText);

        typedArray.recycle();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        // Only a starting value: onDraw sets the size again on each pass of its loop.
        textPaint.setTextSize(minTextSize);
        textPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            int drawableWidth = (int) Math.floor(width - getPaddingLeft() - getPaddingRight());
            int drawableHeight = (int) Math.floor(height - getPaddingTop() - getPaddingBottom());

            float itemHeight = (float) Math.floor(drawableHeight / maxLine);
            // The first size tried is the content height, or the minimum if that is larger.
            // Example: 60 px content height tries 60, 59.9, 59.8 and so on.
            float textSize = Math.max(minTextSize, drawableHeight);

            StaticLayout staticLayout;
            do {
                textPaint.setTextSize(textSize);

                staticLayout = new StaticLayout(text, textPaint, drawableWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                // The size drops after the layout is built. When the loop ends, textSize is
                // therefore 0.1 below the size staticLayout was built with.
                textSize-= 0.1f;
            } while ((minTextSize == -1 ? textSize > 0 : textSize > minTextSize) && staticLayout.getLineCount() > maxLine);

            // Truncation only happens when a minimum is set and the loop stopped at that floor
            // with too many lines still left.
            if (minTextSize != -1 && (textSize <= minTextSize && staticLayout.getLineCount() > maxLine)) {
                // The line at the bottom edge becomes the allowed line count. The loop removes one
                // character at a time until the text fits or one character is left.
                int fitLine = staticLayout.getLineForVertical(drawableHeight);
                int endPos = text.length();
                int finiHeight = 0;
                do {
                    endPos--;
                    StaticLayout ellipsizeTextLayout = new StaticLayout(text.substring(0, endPos), textPaint, drawableWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                    finiHeight = ellipsizeTextLayout.getLineCount();
                } while (finiHeight > fitLine && endPos > 1);

                // One more character is dropped to make room for the "…".
                staticLayout = new StaticLayout(text.substring(0, endPos - 1) + "…", textPaint, drawableWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            }

            float startX = getPaddingLeft();
            Rect rect = new Rect();
            // This local shadows the field. getTextBounds measures the whole string as one run, so
            // text wider than the content stays at the left padding. Narrower text is shifted
            // right by half the spare width: content 200, text 120 gives left padding + 40.
            String text = staticLayout.getText().toString();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            if (rect.width() < drawableWidth) {
                startX = (float) (getPaddingLeft() + Math.floor(drawableWidth - rect.width()) / 2);
            }
            // Centres the layout vertically by adding half the gap between the content height and
            // the layout height to the top padding.
            canvas.translate(startX, getPaddingTop() + (drawableHeight - staticLayout.getHeight()) / 2f);
            staticLayout.draw(canvas);
        }
    }

    public int getMaxLine() {
        return maxLine;
    }

    /**
     * maxLine must be at least 1, since onDraw divides drawableHeight by it in integer arithmetic.
     */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        postInvalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // The paint is updated here as well, because onDraw never reads textColor.
        textPaint.setColor(textColor);
        postInvalidate();
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * -1 means no floor: shrinking then only stops at zero and the text is never trimmed.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        postInvalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }
}
