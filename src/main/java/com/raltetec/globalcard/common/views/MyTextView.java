/*
 * A TextView that breaks and draws its own lines: an inner layout measures the text one character
 * at a time and splits it at '\n' and where the padded width runs out. onDraw paints those lines
 * itself, stopping at the max line count and ending with "..." when lines remain. Text and
 * max-line changes only raise a flag, and the next onDraw copies them into the layout on API 16
 * and later.
 */
package com.raltetec.globalcard.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class MyTextView extends TextView {

	/**
	 * Set by onTextChanged and setMaxLines; onDraw clears it after syncing the layout.
	 */
	boolean needsLayout = false;

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	AdaptiveTextLayout layout;

	/**
	 * Builds the layout once, from the view's own TextPaint tinted to the current text color and
	 * drawable state, with width equal to measured width minus horizontal padding; later calls
	 * reuse that instance, so width and color stay as first read.
	 */
	private AdaptiveTextLayout getAdaptableText() {
		if (layout == null) {
			TextPaint paint = getPaint();
			paint.setColor(getCurrentTextColor());
			paint.drawableState = getDrawableState();
			layout = new AdaptiveTextLayout(getText().toString(), paint,
					getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
					getLineHeight());

			if (Build.VERSION.SDK_INT >= 16) {
				layout.setMaxLines(getMaxLines());
			}
		}
		return layout;
	}

	@Override
	public int getLineCount() {
		return getAdaptableText().getLineCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Makes sure the layout exists before the sync below dereferences it.
		getAdaptableText();

		if (needsLayout) {
			needsLayout = false;
			String text = getText().toString();

			if (Build.VERSION.SDK_INT >= 16) {
				int maxLines = getMaxLines();

				// Comparing first avoids re-running the per-character split when only max lines
				// changed.
				if (!layout.getText().equals(text)) {
					layout.setText(text);
				}

				if (layout.getMaxLines() != maxLines) {
					layout.setMaxLines(maxLines);
				}
			}
		}

		layout.draw(canvas);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		needsLayout = true;
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		needsLayout = true;
	}

	private class AdaptiveTextLayout {

		int lineHeight;

		int maxLines;

		ArrayList<String> lines = new ArrayList<String>();

		int availableWidth;

		private TextPaint paint;

		private String text;

		public AdaptiveTextLayout(String text, TextPaint paint,
				int availableWidth, int lineHeight) {
			this.lineHeight = lineHeight;
			this.availableWidth = availableWidth;
			this.paint = paint;
			this.text = text;
			splitLines();
		}

		// Breaks the text into lines at '\n' and wherever the available width is exceeded
		private void splitLines() {
			lines.clear();
			int usedWidth = 0;
			int begin = 0;
			// Example with availableWidth 100 and every character 30 wide, text "abcdef": the sum
			// reaches 120 at "d", which closes "abc"; "d" is measured again and "def" is added at
			// the last index. Empty text yields no lines.
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				float[] widths = new float[1];
				String cString = String.valueOf(c);
				paint.getTextWidths(cString, widths);
				if (c == '\n') {
					lines.add(text.substring(begin, i));
					begin = i + 1;
					usedWidth = 0;
				} else {
					usedWidth += (int) Math.ceil(widths[0]);
					if (usedWidth > availableWidth && i > begin) {
						lines.add(text.substring(begin, i));
						begin = i;
						usedWidth = 0;
						// Steps back so the overflowing character is measured again as the first
						// one of the new line. A character wider than the whole line starts no
						// new line here, so it stands alone on its line.
						i--;
					} else {
						if (i == (text.length() - 1)) {
							lines.add(text.substring(begin, text.length()));
						}

					}
				}
			}
		}

		public String getText() {
			return text;
		}

		public void setMaxLines(int maxLines) {
			this.maxLines = maxLines;
		}

		public void draw(Canvas canvas) {
			int top = 0;
			int linesToShow;
			if (maxLines > 0 && maxLines <= lines.size()) {
				linesToShow = maxLines;
			} else {
				linesToShow = lines.size();
			}
			for (int i = 0; i < linesToShow; i += 1) {
				String lineText = lines.get(i);
				if (i == linesToShow - 1 && i < lines.size() - 1) {
					// The last three characters become "..."; Math.max guards lines shorter than
					// three.
					lineText = lineText.substring(0, Math.max(0, lineText.length() - 3))
							+ "...";
				}
				// Baselines start at top padding plus text size and step down by lineHeight.
				canvas.drawText(lineText, getPaddingLeft(),
						getPaddingTop() + paint.getTextSize() + top, paint);
				top += lineHeight;

			}
		}

		public void setText(String string) {
			text = string;
			splitLines();
		}

		public int getMaxLines() {
			return maxLines;
		}

		public int getLineCount() {
			return lines.size();
		}

	}

}
